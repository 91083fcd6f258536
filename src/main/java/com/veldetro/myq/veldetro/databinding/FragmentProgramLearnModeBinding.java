/*
 * Exposes the learn-mode programming layout's get-started button, device state image and setup
 * message, which a concrete subclass supplies by constructor position. The inflate overloads hand
 * inflation to the data binding runtime and return the concrete binding for that layout.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class FragmentProgramLearnModeBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final MaterialButton buttonGetStarted;

    @androidx.annotation.NonNull
    public final ImageView deviceStateImage;

    @androidx.annotation.NonNull
    public final TextView setupMessage;

    /**
     * The three views are fixed in the order button, image, text; a subclass must pass them that
     * way.
     */
    protected FragmentProgramLearnModeBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton getStartedButton
            , ImageView deviceStateImage
            , TextView setupMessage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonGetStarted = getStartedButton;
        this.deviceStateImage = deviceStateImage;
        this.setupMessage = setupMessage;
    }

    @androidx.annotation.NonNull
    public static FragmentProgramLearnModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Short form that supplies the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FragmentProgramLearnModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // Returns the binding the runtime maps to this layout id, already cast to this type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_program_learn_mode, root, attachToRoot, component);
    }

}
