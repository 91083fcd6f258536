/*
 * Gives typed access to four views of an edit-device-name screen (save button, text input, its
 * layout and a message view). It also holds the mDeviceName variable, which the implementing
 * subclass writes in setDeviceName and reads in executeBindings to fill the input and enable the
 * button.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentEditDeviceNameBinding extends ViewDataBinding {
    protected FragmentEditDeviceNameBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.button.MaterialButton saveButton
        , com.google.android.material.textfield.TextInputEditText nameInput
        , com.google.android.material.textfield.TextInputLayout nameLayout
        , com.google.android.material.textview.MaterialTextView messageView) {
        super(bindingComponent, root, localFieldCount);
        this.saveButton = saveButton;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.messageView = messageView;
    }
    @NonNull
    public final com.google.android.material.button.MaterialButton saveButton;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText nameInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout nameLayout;
    @NonNull
    public final com.google.android.material.textview.MaterialTextView messageView;

    /**
     * Not final and may be null. executeBindings treats null like a non-empty name, so the save
     * button is enabled when the name is null.
     */
    protected String mDeviceName;

}
