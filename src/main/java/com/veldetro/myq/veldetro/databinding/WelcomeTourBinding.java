/*
 * Builds the binding for the welcome tour dialog layout. It maps six slots, passes five views to
 * the parent and stores the root ConstraintLayout privately. The constructor tags the root with
 * this binding and calls invalidateAll, which sets the one dirty bit and schedules a rebind.
 * executeBindings later clears the bit, as there are no variables to apply.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class WelcomeTourBinding extends DialogFragmentTourWelcomeBinding {
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Maps ids to slots 1 to 5; slot 0 is the root.
        sViewsWithIds.put(R.id.welcomeTourCloseButton, 1);
        sViewsWithIds.put(R.id.welcomeTourTooltipTitle, 2);
        sViewsWithIds.put(R.id.welcomeTourTooltipMessage, 3);
        sViewsWithIds.put(R.id.welcomeTourTooltipImage, 4);
        sViewsWithIds.put(R.id.welcomeTourTooltipButton, 5);
    }

    /**
     * The parent receives no root argument, so it is kept here for the tag reset.
     */
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts fully set; invalidateAll in the constructor reduces it to the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public WelcomeTourBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array size is 6, which is the top id slot 5 plus the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private WelcomeTourBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the parent's parameter order: close button, action button, image,
        // then two text views.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[1]
                , (com.google.android.material.button.MaterialButton) bindings[5]
                , (android.widget.ImageView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Drops the marker tag mapBindings used to find the root before setRootTag links this
        // binding to it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from invalidateAll until executeBindings has run.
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
            // Clearing the flag is all a rebind does for this layout.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there is never a field change to handle.
        return false;
    }
}
