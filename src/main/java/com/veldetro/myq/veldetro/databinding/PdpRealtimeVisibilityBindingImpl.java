/*
 * Implements the realtime-visibility binding by forwarding its three variables into the included
 * preview binding. Each setter stores a value, sets one dirty bit and requests a rebind.
 * executeBindings later reads the bits, calls only the matching preview setters, and then executes
 * the preview's own bindings. The preview is also observed as local field 0, so its change events
 * mark this binding dirty, and lifecycle owner, invalidation and pending checks are passed down to
 * it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class PdpRealtimeVisibilityBindingImpl extends PdpRealtimeVisibilityBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Nine slots in all: the include puts the preview layout's binding in slot 1, under the root
    // in slot 0, and the id table fills slots 2 to 8.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, new String[] {"pdp_next_screen_preview"}, new int[] {1}, new int[] {R.layout.pdp_next_screen_preview});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.productBannerImage, 2);
    sViewsWithIds.put(R.id.featureTitle, 3);
    sViewsWithIds.put(R.id.featureSubtitle, 4);
    sViewsWithIds.put(R.id.productFeaturesCarousel, 5);
    sViewsWithIds.put(R.id.carouselNavigator, 6);
    sViewsWithIds.put(R.id.previousSlide, 7);
    sViewsWithIds.put(R.id.nextSlide, 8);
  }

  // 0x1: included preview changed, 0x2: subtitle, 0x4: slide index, 0x8: title, 0x10: full rebind
  private long mDirtyFlags = -1L;

  public PdpRealtimeVisibilityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private PdpRealtimeVisibilityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves the single observed field used for the preview. The root
    // ConstraintLayout in slot 0 becomes contentContainer.
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (StatusMessageBinding) bindings[1]
        );
    this.contentContainer.setTag(null);
    // Registers the preview as a child binding of this one.
    setContainedBinding(nextScreenPreview);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included preview counts as pending here, even when this binding's own
    // flags are 0.
    if (nextScreenPreview.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x10 is the full-rebind bit. Each test in executeBindings includes it, so the next pass
      // calls all three preview setters.
      mDirtyFlags = 0x10L;
    }
    nextScreenPreview.invalidateAll();
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeNextScreenPreview((StatusMessageBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only field id 0 sets bit 0x1 and returns true; other ids are ignored. No test in
   * executeBindings checks 0x1 on its own, so that bit only makes the binding pending.
   */
  private boolean onChangeNextScreenPreview(StatusMessageBinding NextScreenPreview, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    nextScreenPreview.setLifecycleOwner(lifecycleOwner);
  }
  @Override
  public void setTitle(String title) {
    this.mTitle = title;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    // Notifies property observers after mTitle is already assigned, and before the rebind request.
    notifyPropertyChanged(15);
    super.requestRebind();
  }
  @Override
  public void setSubtitle(String subtitle) {
    this.mSubtitle = subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }
  @Override
  public void setSlideIndex(Integer slideIndex) {
    this.mSlideIndex = slideIndex;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Copies and clears the flags under the lock, so a setter that runs during this pass sets a
    // fresh bit that is bound next time.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String subtitle = mSubtitle;
    java.lang.Integer slideIndex = mSlideIndex;
    java.lang.String title = mTitle;
    // Each mask pairs one variable's bit with the 0x10 full-rebind bit. For example, after
    // setSubtitle alone the flags are 0x2, so only the 0x12 test passes and only the subtitle is
    // pushed.
    if ((dirtyFlags & 0x18L) != 0) {
      this.nextScreenPreview.setTitle(title);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      this.nextScreenPreview.setSubtitle(subtitle);
    }
    if ((dirtyFlags & 0x14L) != 0) {
      // The slide index is handed unchanged to the preview's icon resource setter.
      this.nextScreenPreview.setIconRes(slideIndex);
    }
    // Runs even when no bit matched, so pending work inside the preview is flushed in the same
    // pass.
    ViewDataBinding.executeBindingsOn(nextScreenPreview);
  }
}
