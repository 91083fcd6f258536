/*
 * Concrete binding for the setup step layout. The static table gives five IDs the slots 1 to 5,
 * mapBindings fills a six-slot array with the root at 0, and the constructor casts each slot into
 * the superclass field of matching type. No expressions exist, so the dirty flag only tracks
 * whether a pass is pending.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class RemoteMaxStepBindingImpl extends RemoteMaxStepBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers index the array that mapBindings returns, so adding a view means adding an
        // entry here and raising the count of 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_setup_message, 1);
        sViewsWithIds.put(R.id.image_setup_device_state, 2);
        sViewsWithIds.put(R.id.text_secondary_message, 3);
        sViewsWithIds.put(R.id.yes_program_button, 4);
        sViewsWithIds.put(R.id.no_button, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // variables
    private long mDirtyFlags = -1L;

    public RemoteMaxStepBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RemoteMaxStepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the superclass parameters, not slot order: slot 2, the state image,
        // comes first and slot 4, the yes button, comes last.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[1]
                , (com.google.android.material.button.MaterialButton) bindings[4]
        );
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root is held only so its mapping tag can be cleared; setRootTag then stores this
        // binding on it.
        this.mRootView.setTag(null);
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
        synchronized(this) {
                // Sets the one bit this binding uses and asks for a rebind; executeBindings later
                // resets the flag to 0.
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
