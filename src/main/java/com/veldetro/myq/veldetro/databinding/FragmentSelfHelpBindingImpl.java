/*
 * Concrete binding for the self-help fragment layout. mapBindings gives six slots, with the root
 * LinearLayout in slot 0 and the five ids of viewIdMap in slots 1 to 5. The constructor casts
 * those slots into the base fields in the order of the base constructor and keeps the root
 * privately. The layout binds nothing, so executeBindings only clears the one dirty bit.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public class FragmentSelfHelpBindingImpl extends FragmentSelfHelpBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray viewIdMap;

  private long dirtyFlags = -1L;

  /**
   * Held only here, because FragmentSelfHelpBinding has no field for the root.
   */
  private final LinearLayout rootLayout;

  static {
    includes = null;
    viewIdMap = new SparseIntArray();
    viewIdMap.put(R.id.self_help_title_tv, 1);
    viewIdMap.put(R.id.self_help_subtitle_tv, 2);
    viewIdMap.put(R.id.self_help_description_icon, 3);
    viewIdMap.put(R.id.self_help_description_tv, 4);
    viewIdMap.put(R.id.self_help_connect_btn, 5);
  }

  public FragmentSelfHelpBindingImpl(DataBindingComponent component, View view) {
    // Six slots: the root plus the five registered ids.
    this(component, view, ViewDataBinding.mapBindings(component, view, 6, includes, viewIdMap));
  }

  private FragmentSelfHelpBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
    // Example of the reordering: slot 5, the connect button id, is passed first, and slot 1, the
    // title id, is passed last.
    super(component, view, 0, (MaterialButton) bindings[5], (ImageView) bindings[3], (TextView) bindings[4], (TextView) bindings[2], (TextView) bindings[1]);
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
