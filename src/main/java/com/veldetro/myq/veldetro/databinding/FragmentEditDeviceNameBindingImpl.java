package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentEditDeviceNameBindingImpl extends FragmentEditDeviceNameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only slots 3 and 4 are mapped by ID. nameInput (slot 1) and saveButton (slot 2) are not in
     * this map; they are the views whose state executeBindings() sets.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_message, 3);
        sViewsWithIds.put(R.id.edit_device_name_layout, 4);
    }
    // Two-way binding: copies the edited text back into the device name
    private androidx.databinding.InverseBindingListener deviceNameinputAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String enteredName = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(FragmentEditDeviceNameBindingImpl.this.nameInput);
            FragmentEditDeviceNameBindingImpl binding = FragmentEditDeviceNameBindingImpl.this;
            if (binding != null) {
                binding.setDeviceName(enteredName);
            }
        }
    };
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentEditDeviceNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Count 5 covers slots 0 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentEditDeviceNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        synchronized (this) {
                // Sets only the initial-binding bit. The first executeBindings() still refreshes the name and
                // button through the 0x3 mask, and it also attaches the text listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // bit 0x1: deviceName changed, bit 0x2: initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public void setDeviceName(@Nullable String DeviceName) {
        this.mDeviceName = DeviceName;
        synchronized(this) {
            // Sets just the name bit, so the next executeBindings() refreshes the text and button but does not
            // attach the listener again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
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
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, deviceNameValue);
        }
        // Runs only on a pass that carries the initial-binding bit, so the listener is registered
        // once per full rebind.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, deviceNameinputAttrChanged);
        }
    }
}
