/*
 * Concrete binding that lets mapBindings fill a four-slot array from the inflated tree. It passes
 * the description text (slot 1) and the two buttons (slots 2 and 3) to its parent and keeps slot 0
 * as the private root ConstraintLayout. No variables or observed fields exist, so invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear the single dirty flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class DeviceAttachedExistingAccountBindingImpl extends FragmentSetupDeviceAttachedExistingAccountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Values are array slots, and 0 is the root, which is why the size passed below is 4.
        sViewsWithIds.put(R.id.device_attached_existing_account_description, 1);
        sViewsWithIds.put(R.id.device_attached_existing_account_sign_in_button, 2);
        sViewsWithIds.put(R.id.device_attached_existing_account_request_button, 3);
    }

    public DeviceAttachedExistingAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DeviceAttachedExistingAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 (request button) is passed before slot 2 (sign-in button). Both are Buttons, so
        // this order alone decides which parent field each one fills.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1], (android.widget.Button) bindings[3], (android.widget.Button) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used, and any non-zero value reads as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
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
