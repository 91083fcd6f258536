/*
 * Concrete binding for the navigation row: mapBindings fills a three-slot array, and all three
 * views, root included, go to the parent's public fields. No variables exist, so the methods only
 * set, test and clear one dirty flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class ListItemNavigationBindingImpl extends ListItemNavigationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Label and arrow take slots 1 and 2, because slot 0 is the root.
        sViewsWithIds.put(R.id.list_label, 1);
        sViewsWithIds.put(R.id.image_right_arrow, 2);
    }

    public ListItemNavigationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ListItemNavigationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 (arrow) is passed before slot 1 (label) to fit the parent's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[0], (android.widget.ImageView) bindings[2], (android.widget.TextView) bindings[1]
        );
        // Reads the parent field set by the super call, so this line must come after it.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only one used, and any non-zero value reads as pending.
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
