/*
 * Builds the account header binding from an inflated view tree without binding any data. The
 * constructor calls mapBindings to fill a nine-slot array: slot 0 is the root, and slots 1 to 8
 * are found by view ID through sViewsWithIds. The private constructor then casts each slot into
 * the matching base-class field. invalidateAll sets one dirty bit and requests a rebind.
 * executeBindings only clears that bit, so hasPendingBindings returns true only between those two
 * calls.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentAccountHeaderBindingImpl extends FragmentAccountHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each entry maps a view ID to its slot in the array. For example, floating_action_button
        // goes to slot 8, and the constructor casts bindings[8] to FloatingActionButton for the
        // fourth view argument.
        sViewsWithIds.put(R.id.no_network_connection, 1);
        sViewsWithIds.put(R.id.layout_devices_empty_state, 2);
        sViewsWithIds.put(R.id.devices_container, 3);
        sViewsWithIds.put(R.id.home_recycler_chips, 4);
        sViewsWithIds.put(R.id.key_banner_recycler, 5);
        sViewsWithIds.put(R.id.fragment_base_header_frame, 6);
        sViewsWithIds.put(R.id.bottom_banners_recycler, 7);
        sViewsWithIds.put(R.id.floating_action_button, 8);
    }

    public FragmentAccountHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 9 is the root slot plus the eight ID entries; it must cover the highest slot
        // index used.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentAccountHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[1]
            );
        // Clears the root layout's tag. setRootTag then stores this binding on the root, so
        // DataBindingUtil can look it up from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, and replaces the all-ones start value with the
        // single bit 0x1.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings use when
            // they write them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The all-ones start value is replaced by the invalidateAll() call at the end of the constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
