/*
 * Binds a screen with a header, a recycler list, a no-device message and two buttons, none of them
 * bound to expressions. The public constructor maps six slots, with slot 0 holding the root linear
 * layout. The private constructor passes slots 5, 4, 2, 1 and 3, in that order, to a parent
 * constructor taking a MaterialButton, a Button, a RecyclerView and two TextViews. The only state
 * is mDirtyFlags: invalidateAll sets it to 0x1 and requests a rebind, executeBindings resets it to
 * 0, and hasPendingBindings reports whether it is non-zero.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public class SetupSelectGdoBinding extends FragmentSetupSelectGdoBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.setup_select_gdo_txt_header, 1);
        viewsWithIds.put(R.id.setup_select_gdo_recycler, 2);
        viewsWithIds.put(R.id.setup_select_gdo_txt_no_device, 3);
        viewsWithIds.put(R.id.setup_select_gdo_btn_next, 4);
        viewsWithIds.put(R.id.setup_select_gdo_btn_connect_different_gdo, 5);
    }
    // views
    private final LinearLayout rootLayout;

    public SetupSelectGdoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private SetupSelectGdoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts fix the expected view classes; if the view at a slot has another type, the
        // cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[5]
            , (Button) bindings[4]
            , (RecyclerView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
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

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
