/*
 * Builds the binding for the in-home prompt layout. Its constructor maps fourteen view slots from
 * the inflated tree and passes them, cast to their widget types, to the parent constructor in the
 * parent's parameter order. There are no variables or observed fields, so one dirty bit covers all
 * pending work. invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class InHomePromptBinding extends InHomePromptOneBinding {
    /**
     * There are no includes, so mapBindings gets null.
     */
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps ids to slots 1 to 13. Slot 0 is the root, which mapBindings locates by its layout
     * marker tag rather than by id.
     */
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.in_home_prompt_dismiss, 1);
        sViewsWithIds.put(R.id.img_in_home_prompt_logo, 2);
        sViewsWithIds.put(R.id.in_home_prompt_one_img, 3);
        sViewsWithIds.put(R.id.in_home_prompt_one_header, 4);
        sViewsWithIds.put(R.id.in_home_promo_desc_1, 5);
        sViewsWithIds.put(R.id.in_home_promo_check_img_1, 6);
        sViewsWithIds.put(R.id.in_home_promo_desc_2, 7);
        sViewsWithIds.put(R.id.in_home_promo_check_img_2, 8);
        sViewsWithIds.put(R.id.in_home_promo_desc_3, 9);
        sViewsWithIds.put(R.id.in_home_promo_check_img_3, 10);
        sViewsWithIds.put(R.id.button_in_home_prompt, 11);
        sViewsWithIds.put(R.id.in_home_prompt_txt_already_in_home_user, 12);
        sViewsWithIds.put(R.id.in_home_prompt_disclaimer, 13);
    }

    /**
     * Starts all-ones; the constructor's invalidateAll replaces it with the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public InHomePromptBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array size is 14, which is the top id slot 13 plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private InHomePromptBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are not passed in slot order. Slot 11, the prompt button, comes first, and slot 0,
        // the root, is the ninth argument, cast to ConstraintLayout.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[11]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[13]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[12]
        );
        // Clears the root's marker tag after mapping, then setRootTag links this binding to the
        // root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves the new binding with its dirty bit set and a rebind scheduled.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // No views are updated here; clearing the flag is the whole effect.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no registered field can report a change.
        return false;
    }
}
