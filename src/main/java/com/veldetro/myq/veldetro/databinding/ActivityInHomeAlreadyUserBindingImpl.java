/*
 * Concrete binding for the in-home-already-user layout that finds its views by id and fills the
 * fields of ActivityInHomeAlreadyUserBinding. mapBindings walks the view tree once and returns six
 * slots: slot 0 is the root and slots 1 to 5 follow viewIdMap. The private constructor then casts
 * each slot to its field. The layout binds no expressions, so the dirty flag only records whether
 * a pass is pending, and executeBindings just clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public class ActivityInHomeAlreadyUserBindingImpl extends ActivityInHomeAlreadyUserBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray viewIdMap;

  /**
   * Starts at -1 so that every bit reads as dirty until invalidateAll sets it to 1.
   * executeBindings sets it back to 0.
   */
  private long dirtyFlags = -1L;

  static {
    includes = null;
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.iv_in_home_already_user_img, 1);
    viewIdMap.put(R.id.tv_in_home_already_user_active, 2);
    viewIdMap.put(R.id.tv_in_home_already_user_desc, 3);
    viewIdMap.put(R.id.btn_in_home_already_user_shop_walmart, 4);
    viewIdMap.put(R.id.tv_in_home_already_user_manage_my_preferences, 5);
  }

  public ActivityInHomeAlreadyUserBindingImpl(DataBindingComponent component, View view) {
    // The 6 must be one more than the highest index in viewIdMap, because slot 0 holds the root
    // view.
    this(component, view, ViewDataBinding.mapBindings(component, view, 6, includes, viewIdMap));
  }

  private ActivityInHomeAlreadyUserBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
    super(component, view, 0, (MaterialButton) bindings[4], (ConstraintLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[5]);
    // Clearing the root's tag removes the marker that mapBindings read, and setRootTag then stores
    // this binding on the view so the view can find its binding later.
    this.rootLayout.setTag(null);
    this.setRootTag(view);
    this.invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      {
        return dirtyFlags != 0;
      }
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1L;
    }
    this.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
