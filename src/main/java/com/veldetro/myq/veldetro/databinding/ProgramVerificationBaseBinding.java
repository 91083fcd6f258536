/*
 * Holds the four views of the program verification layout and creates bindings for it through
 * inflateInternal with fragment_program_verification. The constructor stores nextButton in
 * buttonNext and setupLinkText in textSetupLink, so field and parameter names differ for those
 * two.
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

public abstract class ProgramVerificationBaseBinding extends ViewDataBinding {
    public final MaterialButton buttonNext;
    public final ImageView deviceStateImage;
    public final TextView textSetupLink;
    public final TextView setupMessageText;

    protected ProgramVerificationBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialButton nextButton, ImageView deviceStateImage, TextView setupLinkText, TextView setupMessageText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonNext = nextButton;
        this.deviceStateImage = deviceStateImage;
        this.textSetupLink = setupLinkText;
        this.setupMessageText = setupMessageText;
    }
    /**
     * Shorthand that supplies DataBindingUtil's default binding component to the four-argument
     * overload.
     */
    public static ProgramVerificationBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Kept for callers that pass their own component; the result is cast to this base type.
     */
    @Deprecated
    public static ProgramVerificationBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ProgramVerificationBaseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_program_verification, root, attachToRoot, bindingComponent);
    }
}
