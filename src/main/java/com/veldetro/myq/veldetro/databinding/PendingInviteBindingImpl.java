/*
 * Concrete binding for the pending-invite screen: mapBindings fills an eight-slot array. Slots 1
 * to 7 go to the parent's view fields, and slot 0, a ScrollView, stays as a private root. No
 * variables or observed fields exist, so invalidateAll, hasPendingBindings and executeBindings
 * only set, test and clear the dirty flag, and onFieldChange never reports a change.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class PendingInviteBindingImpl extends PendingInviteBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final android.widget.ScrollView scrollRoot;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, so IDs take slots 1 to 7 and the array size below is 8.
        sViewsWithIds.put(R.id.pending_invite_content, 1);
        sViewsWithIds.put(R.id.text_invite_title, 2);
        sViewsWithIds.put(R.id.text_invite_message, 3);
        sViewsWithIds.put(R.id.recycler_device_categories, 4);
        sViewsWithIds.put(R.id.text_pending_invite_need_help, 5);
        sViewsWithIds.put(R.id.button_pending_invite, 6);
        sViewsWithIds.put(R.id.place_progressBar, 7);
    }

    public PendingInviteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private PendingInviteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are chosen to fit the parent's order: for example, 6 (button) comes first and 3
        // (message) comes before 2 (title).
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[6], (androidx.constraintlayout.widget.ConstraintLayout) bindings[1], (android.widget.ProgressBar) bindings[7], (androidx.recyclerview.widget.RecyclerView) bindings[4], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[5]
        );
        this.scrollRoot = (android.widget.ScrollView) bindings[0];
        // The root's tag is cleared here, and setRootTag below then stores this binding on the
        // root view.
        this.scrollRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used, and hasPendingBindings treats any non-zero value as
            // pending.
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
