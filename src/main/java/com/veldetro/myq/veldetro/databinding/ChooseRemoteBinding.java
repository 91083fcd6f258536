/*
 * Concrete binding for the choose-remote layout. The public constructor has ViewDataBinding scan
 * the root into a six-slot array, and the private constructor casts those slots into the parent's
 * view fields. The layout binds no variables, so the dirty-flag methods only track one pending
 * rebind, which executeBindings clears.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class ChooseRemoteBinding extends ChooseRemoteBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each view id to its slot in the bindings array; slot 0 is taken by the root, which is why
   * the ids start at 1.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.fragment_choose_remote_description_txt, 1);
    sViewsWithIds.put(R.id.fragment_choose_remote_new_remote_card_view, 2);
    sViewsWithIds.put(R.id.fragment_choose_remote_new_remote_txt, 3);
    sViewsWithIds.put(R.id.fragment_choose_remote_existing_remote_card_view, 4);
    sViewsWithIds.put(R.id.fragment_choose_remote_existing_remote_txt, 5);
  }

  private final LinearLayout rootLayout;
  private long mDirtyFlags = -1L;

  public ChooseRemoteBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // The 6 passed to mapBindings is the array size: the root plus the five ids in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ChooseRemoteBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are passed in the parent's parameter order, not id order; e.g. the existing-remote
    // card is slot 4 but the second argument. A local field count of 0 means nothing is observed.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (androidx.cardview.widget.CardView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (androidx.cardview.widget.CardView) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Clears the tag the layout left on the root before setRootTag records this binding on the
    // root view.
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
      // Any nonzero value makes hasPendingBindings return true until executeBindings resets it to
      // 0.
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
