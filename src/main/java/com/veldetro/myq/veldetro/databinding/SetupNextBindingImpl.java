/*
 * Concrete binding for the next-button layout. mapBindings fills a three-slot array with the root
 * at 0, the message at 1 and the button at 2, and the constructor casts those slots into the
 * superclass fields. The dirty flag only records that a pass is pending, because executeBindings
 * updates no views.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class SetupNextBindingImpl extends SetupNextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only two IDs are mapped, which is why mapBindings is asked for 3 slots including the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_setup_message, 1);
        sViewsWithIds.put(R.id.button_next, 2);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // variables
    private long mDirtyFlags = -1L;

    public SetupNextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SetupNextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The button in slot 2 goes first, matching the superclass parameter order.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's mapping tag, then setRootTag stores this binding on that view.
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
        // Resets the flag, so hasPendingBindings returns false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
