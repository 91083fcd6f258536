/*
 * Fills the live-stream fragment binding from a 19-slot array. mapBindings places the root in slot
 * 0 and the ids in the table in slots 3 to 18; slots 1 and 2 have no entry in the table. The
 * private constructor then casts every slot into the parent's fields. The layout binds no
 * variables, so invalidateAll, hasPendingBindings and executeBindings only manage one
 * pending-rebind flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class LiveStreamFragmentBindingImpl extends FragmentLiveStreamBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.container_livestream_error, 3);
    sViewsWithIds.put(R.id.container_gdo_actuator, 4);
    sViewsWithIds.put(R.id.device_details_card_view, 5);
    // The surface view's id comes from a library resource class, not the app's R, yet it lands in
    // slot 6 like the rest.
    sViewsWithIds.put(com.renriza.mobilecorelibrary.R.id.surface_view, 6);
    sViewsWithIds.put(R.id.last_frame, 7);
    sViewsWithIds.put(R.id.progress_bar, 8);
    sViewsWithIds.put(R.id.dismiss_icon, 9);
    sViewsWithIds.put(R.id.fullscreen_icon, 10);
    sViewsWithIds.put(R.id.tv_device_name, 11);
    sViewsWithIds.put(R.id.tv_device_state, 12);
    sViewsWithIds.put(R.id.device_details_separator, 13);
    sViewsWithIds.put(R.id.container_controls, 14);
    sViewsWithIds.put(R.id.tv_snapshot, 15);
    sViewsWithIds.put(R.id.tv_volume, 16);
    sViewsWithIds.put(R.id.tv_mic, 17);
    sViewsWithIds.put(R.id.tv_settings, 18);
  }

  private final ConstraintLayout rootLayout;
  private long mDirtyFlags = -1L;

  public LiveStreamFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 19 is the root plus the 18 slots numbered 1 to 18, so adding a view means growing this size
    // and the table together.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  private LiveStreamFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent constructor's parameter order, not slot order; e.g. slot 2 is
    // passed first and slot 14 second. Slot 6 must hold the custom GL surface view, or the cast
    // fails.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
        , (android.view.View) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.view.View) bindings[3]
        , (androidx.cardview.widget.CardView) bindings[5]
        , (android.view.View) bindings[13]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ProgressBar) bindings[8]
        , (com.veldetro.myq.view.VideoPlayerGLSurface) bindings[6]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[16]
        );
    // Clears the view tags on these two parent fields, and then on the root. This must follow the
    // super call, which is what assigns these fields.
    this.controlsContainer.setTag(null);
    this.containerLivestreamError.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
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
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting bit 0x1 makes hasPendingBindings report true until the scheduled rebind runs
      // executeBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
