/*
 * Concrete binding for the contact-dealer screen that only locates views; it has no data variables
 * and no observed fields. The constructor gets six slots from mapBindings, hands five of them to
 * the parent, clears the root's tag and marks itself dirty through invalidateAll. executeBindings
 * only clears the flag. As a result, hasPendingBindings is true only between invalidateAll and the
 * next pass.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentContactDealerToScheduleBindingImpl extends FragmentContactDealerToScheduleBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        viewsWithIds = new android.util.SparseIntArray();
        // Slot numbers index the bindings array returned by mapBindings. Slot 0, the root, has no
        // id entry and is found by its tag.
        viewsWithIds.put(R.id.contact_dealer_to_schedule_title, 1);
        viewsWithIds.put(R.id.contact_dealer_to_schedule_sticker, 2);
        viewsWithIds.put(R.id.contact_dealer_to_schedule_spinner, 3);
        viewsWithIds.put(R.id.contact_dealer_to_schedule_btn_finish, 4);
        viewsWithIds.put(R.id.contact_dealer_to_schedule_btn_contact_later, 5);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    private long dirtyFlags = -1L;

    public FragmentContactDealerToScheduleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                6, includedLayouts, viewsWithIds));

    }

    private FragmentContactDealerToScheduleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 0 means there are no observable fields, which is why onFieldChange
        // always returns false. Slots go to the parent from 5 down to 1 to match its parameter
        // order.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[5]
                , (com.google.android.material.button.MaterialButton) bindings[4]
                , (android.widget.ProgressBar) bindings[3]
                , (com.veldetro.myq.view.DealerStickerView) bindings[2]
                , (android.view.View) bindings[1]
        );
        // initialize members
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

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
            // Clearing the flag is the only work done; no view is updated.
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
                // 0x1 is the only bit this binding uses, so the flag is just marked dirty.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
