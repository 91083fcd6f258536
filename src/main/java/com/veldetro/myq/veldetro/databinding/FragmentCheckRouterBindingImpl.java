/*
 * Concrete binding for the check-router fragment layout. mapBindings fills nine slots: slot 0 is
 * the root LinearLayout and slots 1 to 8 come from the ids in viewIdMap. The private constructor
 * casts those slots into the parent's eight fields and keeps the root privately. No expressions
 * are bound, so executeBindings only clears the single dirty bit that invalidateAll sets.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentCheckRouterBindingImpl extends FragmentCheckRouterBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray viewIdMap;

  private long dirtyFlags = -1L;

  /**
   * The root is held here rather than in FragmentCheckRouterBinding, so the base class exposes
   * only the child views.
   */
  private final LinearLayout rootLayout;

  static {
    includes = null;
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.check_router_txt_try_this, 1);
    viewIdMap.put(R.id.check_router_txt_other, 2);
    viewIdMap.put(R.id.check_router_txt_check_router, 3);
    viewIdMap.put(R.id.check_router_txt_check_mac, 4);
    viewIdMap.put(R.id.check_router_txt_contact_service_provider, 5);
    viewIdMap.put(R.id.check_router_txt_try_again_message, 6);
    viewIdMap.put(R.id.check_router_btn_try_again, 7);
    viewIdMap.put(R.id.check_router_btn_help, 8);
  }

  public FragmentCheckRouterBindingImpl(DataBindingComponent component, View view) {
    // Nine slots: the root plus the eight ids registered above.
    this(component, view, ViewDataBinding.mapBindings(component, view, 9, includes, viewIdMap));
  }

  private FragmentCheckRouterBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
    // The arguments follow the order of the base constructor, not the slot numbers. For example,
    // slot 8, the help id, is passed first as helpButtonText, and slot 1 goes last as tryThisText.
    super(component, view, 0, (TextView) bindings[8], (Button) bindings[7], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[6], (TextView) bindings[1]);
    this.rootLayout = (LinearLayout) bindings[0];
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
