/*
 * Concrete binding for the user PIN layout. mapBindings fills a twelve-slot array, with the root
 * in slot 0 and each view that has an ID in the slot the static table assigns. The constructor
 * casts those slots into the superclass fields. With no binding expressions in the layout,
 * invalidateAll and executeBindings only set and clear a single dirty bit.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class NewUserPinFragmentBindingImpl extends NewUserPinFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 11 come from this table and slot 0 is the root, which is why mapBindings is
        // called with 12.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.user_selection_layout, 1);
        sViewsWithIds.put(R.id.pins_txt_title, 2);
        sViewsWithIds.put(R.id.pins_txt_subtitle, 3);
        sViewsWithIds.put(R.id.pins_recycler_view, 4);
        sViewsWithIds.put(R.id.pins_progr_bar_loading, 5);
        sViewsWithIds.put(R.id.quick_pass_layout, 6);
        sViewsWithIds.put(R.id.row_divider, 7);
        sViewsWithIds.put(R.id.quick_pass_txt_title, 8);
        sViewsWithIds.put(R.id.quick_pass_txt_subtitle, 9);
        // This ID comes from a library module's R class, not the app's own, but it maps into the
        // same array like the others.
        sViewsWithIds.put(com.renriza.mobilecorelibrary.R.id.spacer, 10);
        sViewsWithIds.put(R.id.button_create_quick_pass, 11);
    }
    // variables
    private long mDirtyFlags = -1L;

    public NewUserPinFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private NewUserPinFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, feeds the constraint-layout field, so this class keeps no separate
        // root field. Slot 11, the create button, comes first in the parameter order.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[11]
                , (android.widget.ProgressBar) bindings[5]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
                , (android.widget.ScrollView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (android.view.View) bindings[7]
                , (android.view.View) bindings[10]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
        );
        // Clears the root's mapping tag through that field, then setRootTag records this binding
        // on the root.
        this.quickPassConstraintLayoutForSinglePINView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any dirty bit remains; the library skips executeBindings when this
            // returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
