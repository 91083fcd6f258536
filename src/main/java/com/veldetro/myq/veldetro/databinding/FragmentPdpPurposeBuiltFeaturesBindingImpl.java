/*
 * Concrete binding for the product feature screen that pushes its three variables into the
 * included preview binding and keeps that child in step with this binding. The dirty bits are 0x1
 * for a change reported by the child, 0x2 for slidePosition, 0x4 for titleText, 0x8 for
 * subtitleText and 0x10 for invalidateAll. executeBindings tests each variable's bit together with
 * 0x10 and calls the matching preview setter, then runs the child's bindings in the same pass.
 * invalidateAll, hasPendingBindings and setLifecycleOwner each reach into the child too, so the
 * two bindings share one lifecycle and one pending state.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentPdpPurposeBuiltFeaturesBindingImpl extends FragmentPdpPurposeBuiltFeaturesBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray viewIdMap;

  private long dirtyFlags = -1L;

  static {
    // Sized for eight slots. setIncludes declares, for the root in slot 0, one included layout
    // whose binding lands in slot 1.
    includes = new ViewDataBinding.IncludedLayouts(8);
    includes.setIncludes(0, new String[] {"pdp_next_screen_preview"}, new int[] {1}, new int[] {R.layout.pdp_next_screen_preview});
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.featureTitle, 2);
    viewIdMap.put(R.id.featureSubtitle, 3);
    viewIdMap.put(R.id.productFeaturesCarousel, 4);
    viewIdMap.put(R.id.carouselNavigator, 5);
    viewIdMap.put(R.id.previousSlide, 6);
    viewIdMap.put(R.id.nextSlide, 7);
  }

  public FragmentPdpPurposeBuiltFeaturesBindingImpl(DataBindingComponent component, View view) {
    this(component, view, ViewDataBinding.mapBindings(component, view, 8, includes, viewIdMap));
  }

  private FragmentPdpPurposeBuiltFeaturesBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
    // The 1 tracks the included binding as local field 0, which onFieldChange handles. Slot 1
    // holds that child binding rather than a view.
    super(component, view, 1, (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[0], (TextView) bindings[3], (TextView) bindings[2], (ImageView) bindings[7], (ImageView) bindings[6], (RecyclerView) bindings[4], (StatusMessageBinding) bindings[1]);
    this.rootLayout.setTag(null);
    // Registers the child as contained by this binding before invalidateAll, which also
    // invalidates the child.
    setContainedBinding(this.pdpNextScreenPreview);
    this.setRootTag(view);
    this.invalidateAll();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner owner) {
    super.setLifecycleOwner(owner);
    // Forwards the owner so that LiveData inside the preview binding observes the same lifecycle
    // as this screen.
    this.pdpNextScreenPreview.setLifecycleOwner(owner);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    // This is checked outside the lock, so a dirty child alone makes the whole screen count as
    // pending.
    if (pdpNextScreenPreview.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 16 is 0x10, the bit that each of the three masks in executeBindings includes.
      dirtyFlags = 16L;
    }
    // The child is marked fully dirty as well, so it redraws on the same pass.
    pdpNextScreenPreview.invalidateAll();
    this.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        // Local field 0 is the included preview binding that the constructor passes in.
        return onPreviewChanged((StatusMessageBinding) object, fieldId);
      }
    }
    return false;
  }

  @Override
  public void setTitle(String TitleText) {
    this.titleText = TitleText;
    synchronized(this) {
      // Bit 0x4 is picked up only by the 0x14 mask in executeBindings.
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  public void setSubtitle(String SubtitleText) {
    this.subtitleText = SubtitleText;
    synchronized(this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  @Override
  public void setImageRes(Integer SlidePosition) {
    this.slidePosition = SlidePosition;
    synchronized(this) {
      // Bit 0x2 is picked up only by the 0x12 mask in executeBindings.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.Integer slidePosition = this.slidePosition;

    java.lang.String titleText = this.titleText;

    java.lang.String subtitleText = this.subtitleText;

    // Example: after setTitle alone, the flags are 0x4. 0x4 & 0x14 is non-zero, so the title is
    // forwarded, while 0x4 & 0x18 and 0x4 & 0x12 are both 0, so the subtitle and icon are left
    // alone.
    if ((dirtyFlags & 0x14L) != 0) {
      this.pdpNextScreenPreview.setTitle(titleText);
    }
    if ((dirtyFlags & 0x18L) != 0) {
      this.pdpNextScreenPreview.setSubtitle(subtitleText);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      this.pdpNextScreenPreview.setIconRes(slidePosition);
    }
    // Runs the child's pending bindings now, after the new values have reached it, so the preview
    // updates within this pass instead of on a later frame.
    executeBindingsOn(this.pdpNextScreenPreview);
  }

  private boolean onPreviewChanged(StatusMessageBinding Preview, int fieldId) {
    // field id 0 means any property changed
    if (fieldId == 0) {
      synchronized(this) {
          // None of the masks in executeBindings tests bit 0x1, so a change in the child forwards
          // no values. The pass still runs executeBindingsOn on the child.
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
}
