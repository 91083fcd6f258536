/*
 * Builds the binding for the learn-mode setup layout. It maps four slots: the root plus a message,
 * an image and a button. The three views go to the parent in its button, image, text order, and
 * the binding keeps the root ConstraintLayout itself. With no variables, one dirty bit drives the
 * cycle: invalidateAll sets it and requests a rebind, and executeBindings clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class SetupDeviceStateBinding extends FragmentProgramLearnModeBinding {
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 1 to 3 follow the layout order, and the parent receives them reversed as 3, 2, 1.
     */
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.text_setup_message, 1);
        sViewsWithIds.put(R.id.image_setup_device_state, 2);
        sViewsWithIds.put(R.id.button_get_started, 3);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts fully set until the constructor's invalidateAll reduces it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public SetupDeviceStateBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The array size of 4 covers the three id slots and the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SetupDeviceStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[3]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        // The root is stored after super returns, then its marker tag is cleared.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Ensures a first rebind is scheduled once construction finishes.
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
            // Only resets the flag, because no variables exist to apply.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so nothing is observed and no change is ever reported.
        return false;
    }
}
