/*
 * Concrete binding for that layout, whose root is a LinearLayout rather than a constraint layout.
 * mapBindings fills a four-slot array with the root at 0 and the three views that have IDs at 1 to
 * 3, and the constructor casts them into the superclass fields. The dirty flag only marks a
 * pending pass, because executeBindings changes no view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class SolidGreenBindingImpl extends SolidGreenBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 3 follow this table, and the count of 4 passed to mapBindings adds slot 0 for
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solid_green_txt_device_online_message, 1);
        sViewsWithIds.put(R.id.solid_green_btn_try_again, 2);
        sViewsWithIds.put(R.id.solid_green_btn_help, 3);
    }
    // views
    @NonNull
    private final LinearLayout mRootView;
    // variables
    private long mDirtyFlags = -1L;

    public SolidGreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SolidGreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3, the help text, comes first to match the superclass order, and slot 1, the online
        // message, comes last.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (android.widget.Button) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.mRootView = (android.widget.LinearLayout) bindings[0];
        // Clears the mapping tag on the root before setRootTag stores this binding on it.
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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
}
