/*
 * Fills the live-stream activity binding. mapBindings scans the root into a three-slot array using
 * the id table; the frames in slots 1 and 2 go to the parent's fields, and the root in slot 0 is
 * kept privately. With no bound variables, the dirty flag only records that one rebind pass is
 * pending.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class LiveStreamActivityBindingImpl extends LiveStreamActivityBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The content id comes from a library's resource class rather than the app's R, so that id
    // must stay defined there.
    sViewsWithIds.put(com.renriza.mobilecorelibrary.R.id.content, 1);
    sViewsWithIds.put(R.id.screenshot_flash, 2);
  }

  private final ConstraintLayout rootLayout;
  private long mDirtyFlags = -1L;

  public LiveStreamActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Array size 3 covers the root plus the two mapped ids; every slot in sViewsWithIds must be
    // below this size.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private LiveStreamActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[2]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the flag so that the first rebind after construction runs executeBindings, which only
    // resets it.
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
