/*
 * Binds a device card layout of seven mapped views, none of which carry expressions, so a bind
 * pass only tracks a pending flag. The public constructor walks the root's view tree once through
 * mapBindings, which fills a seven-slot array using viewsWithIds. The private constructor hands
 * slots one to six to the parent constructor and keeps slot zero as the root layout.
 * invalidateAll, hasPendingBindings and executeBindings share mDirtyFlags under the instance lock:
 * invalidating sets a bit and schedules a rebind, and executing clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public class DeviceCardBinding extends ItemDeviceSelectBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view ID to its slot in the array mapBindings returns; slot 0 holds the root
     * layout, which is read separately below.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.devices_card_content, 1);
        viewsWithIds.put(R.id.device_card_header, 2);
        viewsWithIds.put(R.id.device_card_img_icon, 3);
        viewsWithIds.put(R.id.device_card_check, 4);
        viewsWithIds.put(R.id.device_card_txt_name, 5);
        viewsWithIds.put(R.id.device_card_txt_subtitle, 6);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;

    public DeviceCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private DeviceCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor, not slot order: the check box from slot 4
        // goes first and the content layout from slot 1 goes last.
        super(bindingComponent, root, 0
            , (MaterialCheckBox) bindings[4]
            , (FrameLayout) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);

        // Registers this binding on the root view; invalidateAll then replaces the all-ones start
        // value with 0x1 and schedules the first, empty, pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Always false: the parent is given a local field count of 0, so there is no observed field to
     * react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound here, so a pass only clears the flags that made hasPendingBindings
        // report true.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * True while any bit of mDirtyFlags is set, which holds from construction until the first
     * executeBindings clears it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
