/*
 * Creates the tech ID binding from an inflated tree and binds no data. mapBindings fills twelve
 * slots: slot 0 is the RelativeLayout root, kept privately as rootLayout, and slots 1 to 11 are
 * found by ID. The private constructor casts slots 1 to 11 into the base-class fields. The
 * dirty-flag cycle is invalidateAll, then a rebind, then executeBindings clearing the flags; it
 * updates no views.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentEnterTechIdBindingImpl extends FragmentEnterTechIdBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Maps each view ID to a slot. For example, separated_edit_text_4 goes to slot 6, and
        // bindings[6] is the argument for separatedEditText4.
        sViewsWithIds.put(R.id.fragment_enter_tech_id_description_txt, 1);
        sViewsWithIds.put(R.id.fragment_enter_tech_id_entries, 2);
        sViewsWithIds.put(R.id.separated_edit_text_1, 3);
        sViewsWithIds.put(R.id.separated_edit_text_2, 4);
        sViewsWithIds.put(R.id.separated_edit_text_3, 5);
        sViewsWithIds.put(R.id.separated_edit_text_4, 6);
        sViewsWithIds.put(R.id.separated_edit_text_5, 7);
        sViewsWithIds.put(R.id.separated_edit_text_6, 8);
        sViewsWithIds.put(R.id.separated_edit_text_7, 9);
        sViewsWithIds.put(R.id.fragment_enter_tech_id_next_btn, 10);
        sViewsWithIds.put(R.id.fragment_enter_tech_id_progress_bar, 11);
    }
    @NonNull
    private final RelativeLayout rootLayout;

    public FragmentEnterTechIdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 is the root plus the eleven ID entries.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentEnterTechIdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (com.veldetro.myq.view.SeparatedEditTextContainer) bindings[2]
            , (android.widget.Button) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            );
        // Slot 0 is always the root. The cast assumes the layout's root is a RelativeLayout and
        // throws ClassCastException if it is not.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must come after setRootTag so the first rebind starts with this binding already attached
        // to its root.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending; the lock matches the writes in invalidateAll and
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites the flags rather than OR-ing into them, because this class has only
                // the one bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never cause a rebind.
        return false;
    }

    /**
     * The all-ones start value lasts only until the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    @Override
    protected void executeBindings() {
        // No expressions to evaluate; clearing the flags ends the pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
