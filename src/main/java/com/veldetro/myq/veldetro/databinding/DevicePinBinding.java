/*
 * Binds the device PIN screen: a static table maps eleven view ids to slots 1 to 11 of a
 * twelve-slot array, slot 0 being the root ConstraintLayout, and the constructor hands the typed
 * views from those slots to the superclass. No data expressions are bound, so the dirty-flag
 * methods only track whether a rebind is pending, and executeBindings just clears the flag. Access
 * to the flags is synchronized on the binding.
 */
package com.veldetro.myq.veldetro.databinding;

public class DevicePinBinding extends SetupDevicePinBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers here decide where mapBindings places each found view in the array read by the
     * private constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.text_device_pin_title, 1);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.text_device_pin_message, 2);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_pin_layout, 3);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_pin_txt, 4);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_edit_pin_button_delete_pin, 5);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.button_device_pin_save, 6);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.text_edit_pin_help_message, 7);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_edit_pin_button_save, 8);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.button_device_pin_save_no_sharing, 9);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.floating_button_save_pin, 10);
        sViewsWithIds.put(com.veldetro.android.liftmaster.myq.R.id.device_pin_progress, 11);
    }
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * All bits set at construction, so hasPendingBindings() stays true until executeBindings() resets the flags to 0.
     */
    private long mDirtyFlags = -1L;

    public DevicePinBinding(@androidx.annotation.NonNull androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull android.view.View root) {
        // Twelve is the array length: the root plus the eleven mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DevicePinBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order; for example slot 6, the
        // PIN save button, goes first and slot 9 second.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag, and setRootTag then tags the root with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flags to 1 and schedules a first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending rebind; requestRebind schedules
                // executeBindings to run.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

}
