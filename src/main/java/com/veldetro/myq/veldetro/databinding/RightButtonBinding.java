/*
 * Fills a single-button binding for a layout whose only mapped view is the right button.
 * mapBindings scans the root into a two-slot array; the button in slot 1 goes to the parent, and
 * the root RelativeLayout stays private. Nothing is bound, so executeBindings only clears the
 * pending flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class RightButtonBinding extends SingleButtonBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.button_right, 1);
  }

  private final RelativeLayout rootLayout;
  private long mDirtyFlags = -1L;

  public RightButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Two slots: the root at 0 and the button id at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private RightButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks a first rebind as pending, so hasPendingBindings reports true until it runs.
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
