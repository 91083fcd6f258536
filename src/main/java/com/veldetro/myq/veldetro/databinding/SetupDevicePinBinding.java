package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of setup_device_pin: the PIN field with its title, message and help text, the save and
 * delete buttons, and the progress bar. It has no variables.
 */
public abstract class SetupDevicePinBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton buttonDevicePinSave;
    @NonNull
    public final MaterialButton buttonDevicePinSaveNoSharing;
    @NonNull
    public final MaterialButton deviceEditPinButtonDeletePin;
    @NonNull
    public final MaterialButton deviceEditPinButtonSave;
    @NonNull
    public final TextInputLayout devicePinLayout;
    @NonNull
    public final ProgressBar devicePinProgress;
    @NonNull
    public final TextInputEditText pinEditText;
    @NonNull
    public final FloatingActionButton floatingButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView textDevicePinTitle;
    @NonNull
    public final TextView textEditPinHelpMessage;

    protected SetupDevicePinBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton buttonDevicePinSave, MaterialButton buttonDevicePinSaveNoSharing,
            MaterialButton deviceEditPinButtonDeletePin, MaterialButton deviceEditPinButtonSave,
            TextInputLayout devicePinLayout, ProgressBar devicePinProgress, TextInputEditText pinEditText,
            FloatingActionButton floatingButton, TextView titleText, TextView textDevicePinTitle,
            TextView textEditPinHelpMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonDevicePinSave = buttonDevicePinSave;
        this.buttonDevicePinSaveNoSharing = buttonDevicePinSaveNoSharing;
        this.deviceEditPinButtonDeletePin = deviceEditPinButtonDeletePin;
        this.deviceEditPinButtonSave = deviceEditPinButtonSave;
        this.devicePinLayout = devicePinLayout;
        this.devicePinProgress = devicePinProgress;
        this.pinEditText = pinEditText;
        this.floatingButton = floatingButton;
        this.titleText = titleText;
        this.textDevicePinTitle = textDevicePinTitle;
        this.textEditPinHelpMessage = textEditPinHelpMessage;
    }

    @NonNull
    public static SetupDevicePinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetupDevicePinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (SetupDevicePinBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setup_device_pin, root, attachToRoot, bindingComponent);
    }
}
