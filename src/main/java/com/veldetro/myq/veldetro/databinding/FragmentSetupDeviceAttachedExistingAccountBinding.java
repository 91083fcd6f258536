/*
 * Abstract holder for a message text and a primary and a secondary button. The constructor sets
 * each once as a public final field. inflate fetches the default component, and
 * inflateWithComponent inflates the layout into the given parent and returns it cast to this type.
 * The class declares no data variables, so nothing is bound beyond the view references.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentSetupDeviceAttachedExistingAccountBinding extends ViewDataBinding {

    public final TextView messageText;
    public final android.widget.Button primaryButton;
    public final android.widget.Button secondaryButton;

    /**
     * Subclasses must pass the message text first, then the primary and secondary buttons. The two
     * buttons share a type, so a swap would go unnoticed.
     */
    protected FragmentSetupDeviceAttachedExistingAccountBinding(Object bindingComponent, View root, int localFieldCount
        , TextView messageText
        , android.widget.Button primaryButton
        , android.widget.Button secondaryButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.messageText = messageText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public static FragmentSetupDeviceAttachedExistingAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentSetupDeviceAttachedExistingAccountBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot false the parent only supplies layout parameters, and the caller adds
        // the returned root itself.
        return (FragmentSetupDeviceAttachedExistingAccountBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setup_device_attached_existing_account, root, attachToRoot, component);
    }
}
