/*
 * Binds the solid blue layout, which has no bound expressions. mapBindings fills four slots, the
 * root in 0 and the views in 1 to 3 by ID. The private constructor passes these as help text 3,
 * next button 2 and check-password text 1, then tags the root and invalidates. executeBindings
 * only clears mDirtyFlags, which invalidateAll sets to 0x1 before scheduling a pass.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class SolidBlueBinding extends SolidBlueBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.solid_blue_txt_check_password, 1);
        viewsWithIds.put(R.id.solid_blue_btn_next, 2);
        viewsWithIds.put(R.id.solid_blue_btn_help, 3);
    }
    // views
    private final LinearLayout rootLayout;

    public SolidBlueBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three IDs listed above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private SolidBlueBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (Button) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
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
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flags to 0x1 rather than OR-ing, since this binding uses no other bits;
     * requestRebind then schedules executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
