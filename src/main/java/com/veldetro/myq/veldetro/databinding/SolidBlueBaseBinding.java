/*
 * Holds a help text, a next button and a check-password text for the fragment_solid_blue layout,
 * and inflates that layout into a binding typed as this class. The three-argument inflate fills in
 * DataBindingUtil's default component. The deprecated four-argument inflate forwards the given
 * component to inflateInternal.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class SolidBlueBaseBinding extends ViewDataBinding {
    public final TextView helpText;
    public final Button nextButton;
    public final TextView checkPasswordText;

    /**
     * Stores the views as final fields, so they stay fixed for the life of the binding.
     */
    protected SolidBlueBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView helpText, Button nextButton, TextView checkPasswordText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.helpText = helpText;
        this.nextButton = nextButton;
        this.checkPasswordText = checkPasswordText;
    }
    public static SolidBlueBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SolidBlueBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (SolidBlueBaseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_solid_blue, root, attachToRoot, bindingComponent);
    }
}
