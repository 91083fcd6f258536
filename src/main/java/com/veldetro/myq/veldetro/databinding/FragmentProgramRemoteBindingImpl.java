/*
 * Builds the program-remote binding from an inflated tree. mapBindings fills four slots: slot 0 is
 * the ConstraintLayout root, kept privately, and slots 1 to 3 are found by ID and passed to the
 * base constructor in reverse slot order. The constructor ends with invalidateAll. The binding
 * holds no variables, so the only state is the dirty flag, and executeBindings clears it.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentProgramRemoteBindingImpl extends FragmentProgramRemoteBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Maps each view ID to a slot. text_setup_message goes to slot 1, which becomes the third
        // argument (messageText); button_next goes to slot 3, which becomes the first argument.
        sViewsWithIds.put(R.id.text_setup_message, 1);
        sViewsWithIds.put(R.id.image_setup_device_state, 2);
        sViewsWithIds.put(R.id.button_next, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentProgramRemoteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 is the root plus three ID entries.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentProgramRemoteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The root sits in slot 0 and is kept only inside this class, because the base class has
        // no field for it.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so the binding can be looked up from the view
        // later.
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
        // Marks the binding dirty, so hasPendingBindings() reports true until executeBindings() clears it. executeBindings() updates no views
        // in this class.
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (localFieldCount 0), so this never requests a
        // rebind.
        return false;
    }

    /**
     * Replaced by 0x1 when the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    @Override
    protected void executeBindings() {
        // Resets the flags to zero under the lock that hasPendingBindings also takes.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
