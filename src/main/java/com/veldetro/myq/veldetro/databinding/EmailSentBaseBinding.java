/*
 * Declares the views shared by the email-sent layout bindings, plus the email string they display.
 * Subclasses supply setEmail, which stores the value in the protected field that getEmail reads
 * back.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class EmailSentBaseBinding extends ViewDataBinding {
    public final MaterialButton doneButton;
    public final TextView confirmationText;
    public final TextView emailSentText;
    public final ImageView envelopeImage;
    protected String email;

    protected EmailSentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialButton doneButton, TextView confirmationText, TextView emailSentText, ImageView envelopeImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.doneButton = doneButton;
        this.confirmationText = confirmationText;
        this.emailSentText = emailSentText;
        this.envelopeImage = envelopeImage;
    }
    /**
     * The implementation shown stores the value and marks the confirmation text for rebinding.
     */
    public abstract void setEmail(String email);

    public String getEmail() {
        return email;
    }
}
