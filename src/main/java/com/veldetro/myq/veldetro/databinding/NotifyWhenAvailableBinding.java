/*
 * Fills a zip-code details binding whose parent class declares a button, two images and three text
 * views. The public constructor has mapBindings scan the root into a seven-slot array by id; the
 * private one casts slots 1 to 6 into the parent's fields and keeps slot 0 as the root. No
 * variables are bound, so the dirty flag only marks one pending rebind.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class NotifyWhenAvailableBinding extends FragmentWalmartIneligibleZipCodeDetailsBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Ids are numbered 1 to 6 because slot 0 is reserved for the root layout.
    sViewsWithIds.put(R.id.image_no_devices, 1);
    sViewsWithIds.put(R.id.image_walmart_logo, 2);
    sViewsWithIds.put(R.id.text_eligible_zip_code_details_prompt, 3);
    sViewsWithIds.put(R.id.text_current_zip_code, 4);
    sViewsWithIds.put(R.id.text_update_your_zip_code, 5);
    sViewsWithIds.put(R.id.btn_in_home_notify_me_when_available, 6);
  }

  private final ConstraintLayout rootLayout;
  private long mDirtyFlags = -1L;

  public NotifyWhenAvailableBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private NotifyWhenAvailableBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Follows the parent's parameter order, not slot order: the button in slot 6 is passed first,
    // and the current-zip text (slot 4) comes before the prompt text (slot 3). Swapping two
    // same-typed slots, such as the TextViews or the two ImageViews, would put views in the wrong
    // fields with no cast error.
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[6]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Ends construction with a pending rebind, so executeBindings runs once and clears the flag.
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
