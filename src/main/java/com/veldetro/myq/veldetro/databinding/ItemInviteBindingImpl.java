/*
 * Builds a pending-invite card binding that extends ItemPendingInviteBinding and binds no data.
 * mapBindings fills seven slots: slot 0 is the CardView root, kept privately as rootCard, and
 * slots 1 to 6 are found by ID. The constructor passes slots 1 to 6 to the base class in the order
 * 5, 6, 2, 1, 3, 4. invalidateAll marks the binding dirty, and executeBindings clears the flags
 * without touching any view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class ItemInviteBindingImpl extends ItemPendingInviteBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Maps each ID to a slot. guideline_center_vertical goes to slot 1, which is passed fourth
        // as a Guideline; dismiss_invite goes to slot 2, which is passed third as an ImageView.
        sViewsWithIds.put(R.id.guideline_center_vertical, 1);
        sViewsWithIds.put(R.id.dismiss_invite, 2);
        sViewsWithIds.put(R.id.image_device_category_picture, 3);
        sViewsWithIds.put(R.id.text_invite_message, 4);
        sViewsWithIds.put(R.id.button_accept_invite, 5);
        sViewsWithIds.put(R.id.button_decline_invite, 6);
    }
    @NonNull
    private final androidx.cardview.widget.CardView rootCard;

    public ItemInviteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 is the card root plus six ID entries.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemInviteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The accept and decline buttons come first, from slots 5 and 6, both cast to
        // MaterialButton.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // The cast assumes the item layout's root is a CardView.
        this.rootCard = (androidx.cardview.widget.CardView) bindings[0];
        this.rootCard.setTag(null);
        setRootTag(root);
        // Called last, so the all-ones start value is replaced only after all views are in place.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the lock that guards every write to them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Sets the single dirty bit. requestRebind then asks the library to run
                // executeBindings on a later pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Starts with all bits set and holds 0x1 once the constructor finishes.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    @Override
    protected void executeBindings() {
        // With nothing to bind, clearing the flags is the whole rebind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
