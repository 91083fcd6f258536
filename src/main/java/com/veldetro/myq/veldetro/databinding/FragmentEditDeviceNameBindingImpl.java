package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentEditDeviceNameBindingImpl extends FragmentEditDeviceNameBinding  {

    @Nullable
    private static final ViewDataBinding.i sIncludes = null;
    /**
     * Only slots 3 and 4 are mapped by ID. nameInput (slot 1) and saveButton (slot 2) are not in
     * this map; they are the views whose state m() sets.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_message, 3);
        sViewsWithIds.put(R.id.edit_device_name_layout, 4);
    }
    // Two-way binding: copies the edited text back into the device name
    private androidx.databinding.h deviceNameinputAttrChanged = new androidx.databinding.h() {
        @Override
        public void a() {
            java.lang.String enteredName = androidx.databinding.adapters.d.a(FragmentEditDeviceNameBindingImpl.this.nameInput);
            FragmentEditDeviceNameBindingImpl binding = FragmentEditDeviceNameBindingImpl.this;
            if (binding != null) {
                binding.setDeviceName(enteredName);
            }
        }
    };
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentEditDeviceNameBindingImpl(@Nullable androidx.databinding.f bindingComponent, @NonNull View root) {
        // Count 5 covers slots 0 to 4.
        this(bindingComponent, root, ViewDataBinding.z(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentEditDeviceNameBindingImpl(androidx.databinding.f bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            );
        this.saveButton.setTag(null);
        this.nameInput.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        K(root);
        w();
    }

    @Override
    public boolean u() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void w() {
        synchronized (this) {
                // Sets only the initial-binding bit. The first m() still refreshes the name and
                // button through the 0x3 mask, and it also attaches the text listener.
                mDirtyFlags = 0x2L;
        }
        E();
    }

    @Override
    protected boolean A(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // bit 0x1: deviceName changed, bit 0x2: initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public void setDeviceName(@Nullable String DeviceName) {
        this.mDeviceName = DeviceName;
        synchronized(this) {
            // Sets just the name bit, so the next m() refreshes the text and button but does not
            // attach the listener again.
            mDirtyFlags |= 0x1L;
        }
        e(1);
        super.E();
    }
    @Override
    protected void m() {
        // Flags are copied and cleared under the lock, then views are updated outside it. A
        // setDeviceName call during this pass sets its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String deviceNameValue = mDeviceName;
        // A null name leaves deviceNameIsEmpty false, so the save button is enabled; only an empty
        // string disables it. For example, "" disables, "Garage" enables, and null enables.
        boolean deviceNameIsEmptyDeviceNameIsNotNullBoolean = false;
        boolean deviceNameIsEmpty = false;

        if ((dirtyFlags & 0x3L) != 0) {
                if (deviceNameValue != null) {
                    // read deviceName.isEmpty()
                    deviceNameIsEmpty = deviceNameValue.isEmpty();
                }


                // read !(deviceName.isEmpty())
                deviceNameIsEmptyDeviceNameIsNotNullBoolean = !(deviceNameIsEmpty);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.saveButton.setEnabled(deviceNameIsEmptyDeviceNameIsNotNullBoolean);
            androidx.databinding.adapters.d.c(this.nameInput, deviceNameValue);
        }
        // Runs only on a pass that carries the initial-binding bit, so the listener is registered
        // once per full rebind.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.d.d(this.nameInput, null, null, null, deviceNameinputAttrChanged);
        }
    }
}
