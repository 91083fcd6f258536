/*
 * Concrete binding for an invite screen that only locates views and binds no data. mapBindings
 * fills fourteen slots: the root constraint layout at 0, an inner linear layout at 1, and twelve
 * id-mapped views from 2 to 13. Those twelve go to the parent constructor. The root and inner
 * layout stay in private fields here and have their tags cleared. After invalidateAll marks the
 * binding dirty, executeBindings just resets the flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import com.veldetro.android.liftmaster.myq.R;

public class SendInviteBindingImpl extends SendInviteBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        viewsWithIds = new android.util.SparseIntArray();
        // Slots 0 and 1 have no id entry, so both layouts are found by binding tag.
        viewsWithIds.put(R.id.guest_header, 2);
        viewsWithIds.put(R.id.send_invite_scroll, 3);
        viewsWithIds.put(R.id.send_invite_txt_contact_info, 4);
        viewsWithIds.put(R.id.send_invite_txt_share_access_description, 5);
        viewsWithIds.put(R.id.send_invite_txt_what_is_shared_description, 6);
        viewsWithIds.put(R.id.send_invite_txt_history_description, 7);
        viewsWithIds.put(R.id.send_invite_txt_manage_guests_title, 8);
        viewsWithIds.put(R.id.send_invite_txt_manage_guests_description, 9);
        viewsWithIds.put(R.id.send_invite_txt_what_is_not_shared, 10);
        viewsWithIds.put(R.id.send_invite_txt_what_is_not_shared_details, 11);
        viewsWithIds.put(R.id.send_invite_txt_this_feature_not_intended_copy, 12);
        viewsWithIds.put(R.id.send_invite_btn, 13);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Kept private, so outside code can reach this layout only through the view tree.
     */
    private final android.widget.LinearLayout inviteLayout;

    private long dirtyFlags = -1L;

    public SendInviteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count, 14, is one more than the highest slot, 13. A smaller count would leave the
        // send button outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                14, includedLayouts, viewsWithIds));

    }

    private SendInviteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine TextViews share one type, and slots 4, 7, 9, 8, 5, 12, 10, 11 and 6 must follow the
        // parent's parameter order. The casts would not catch a mix-up among them.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[2]
                , (com.google.android.material.button.MaterialButton) bindings[13]
                , (android.widget.ScrollView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[6]
        );
        // initialize members
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.inviteLayout = (android.widget.LinearLayout) bindings[1];
        // Both tag-located layouts have their tags cleared once mapped, so the binding tag no
        // longer occupies the view's tag.
        this.inviteLayout.setTag(null);

        // This ties the root view to this binding so the binding can later be looked up from the
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId
            ,Object object
            , int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass; no view is touched.
            this.dirtyFlags = 0;
        }

        return;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assignment rather than OR is enough because 0x1 is the only bit this binding
                // uses.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
