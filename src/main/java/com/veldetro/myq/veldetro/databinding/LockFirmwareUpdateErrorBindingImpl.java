/*
 * Concrete binding for the firmware update error layout, which has no variables to bind. The
 * constructor maps four slots, forwards slots 1 to 3 to the parent class and keeps the
 * LinearLayout root privately. After that, the binding tracks only a single dirty bit, and
 * executeBindings only clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LockFirmwareUpdateErrorBindingImpl extends LockFirmwareUpdateErrorBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * Holds slot 0, kept here because the parent class has no field for the root.
     */
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;
    public LockFirmwareUpdateErrorBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 4 is the slot count: the root plus the three ids registered below.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includes, viewsWithIds));
    }

    private LockFirmwareUpdateErrorBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
                , (Button) bindings[3]
                , (CardView) bindings[2]
                , (TextView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is found by its layout tag, not by id, so its tag is cleared after mapping.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.lock_firmware_update_txt_message, 1);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.lock_firmware_update_error_card_we_apologize, 2);
        viewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.button_action, 3);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so no field change can request a rebind.
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
