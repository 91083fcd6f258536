/*
 * Declares the typed view holder for a setup step layout with a message, a secondary message, a
 * state image, a yes button and a no control, which the code types as a TextView. The constructor
 * sets each field once from views the generated subclass finds, and the static inflate methods
 * create an instance from the layout resource.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class RemoteMaxStepBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageSetupDeviceState;
    @NonNull
    public final TextView noButton;
    @NonNull
    public final TextView textSecondaryMessage;
    @NonNull
    public final TextView textSetupMessage;
    @NonNull
    public final MaterialButton yesProgramButton;

    /**
     * The subclass passes the views in this exact order, image first and yes button last, and each
     * is stored unchanged.
     */
    protected RemoteMaxStepBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull ImageView imageSetupDeviceState, @NonNull TextView noButton,
        @NonNull TextView textSecondaryMessage, @NonNull TextView textSetupMessage,
        @NonNull MaterialButton yesProgramButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageSetupDeviceState = imageSetupDeviceState;
        this.noButton = noButton;
        this.textSecondaryMessage = textSecondaryMessage;
        this.textSetupMessage = textSetupMessage;
        this.yesProgramButton = yesProgramButton;
    }

    @NonNull
    public static RemoteMaxStepBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RemoteMaxStepBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates the layout into root, attaching only when attachToRoot is true, and casts the
        // library's binding for it to this type.
        return (RemoteMaxStepBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_remote_max_step, root, attachToRoot, bindingComponent);
    }
}
