/*
 * Builds the binding for the key delivery success layout. It maps twelve slots from the inflated
 * tree, passes eleven of them to the parent constructor and keeps the root ConstraintLayout in its
 * own private field. A single dirty bit tracks pending work: the constructor's invalidateAll sets
 * it and schedules a rebind, and executeBindings clears it without touching any view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class KeySuccessBinding extends SetupKeySuccessBinding {
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps ids to slots 1 to 11; slot 0 is the root.
     */
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.key_success_view_layout, 1);
        sViewsWithIds.put(R.id.key_success_txt_title, 2);
        sViewsWithIds.put(R.id.key_success_img_delivery, 3);
        sViewsWithIds.put(R.id.key_success_txt_subtitle, 4);
        sViewsWithIds.put(R.id.key_success_view_circle_1, 5);
        sViewsWithIds.put(R.id.key_success_txt_prompt1, 6);
        sViewsWithIds.put(R.id.key_success_view_circle_2, 7);
        sViewsWithIds.put(R.id.key_success_txt_prompt2, 8);
        sViewsWithIds.put(R.id.key_success_view_circle_3, 9);
        sViewsWithIds.put(R.id.key_success_txt_prompt3, 10);
        sViewsWithIds.put(R.id.key_success_btn_continue, 11);
    }

    /**
     * The parent constructor takes no root argument, so the root view is kept here; it is only
     * used to clear its tag.
     */
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public KeySuccessBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array size is 12, which is the top id slot 11 plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private KeySuccessBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The circle frames are slots 5, 7 and 9, and the prompt texts are 6, 8 and 10. The parent
        // takes all prompts before any circle, so keep that grouping if slots change.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[11]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.FrameLayout) bindings[7]
                , (android.widget.FrameLayout) bindings[9]
                , (android.widget.ScrollView) bindings[1]
        );
        // Assigned after super returns, since Java allows no instance field writes before the
        // parent constructor runs.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the root's marker tag so it is not mapped again; setRootTag then links this
        // binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and requests the first rebind.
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
        synchronized (this) {
            // Clearing the flag is all a rebind does here.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there is never a change to handle.
        return false;
    }
}
