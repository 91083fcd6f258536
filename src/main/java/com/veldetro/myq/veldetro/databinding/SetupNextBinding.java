/*
 * Declares a typed holder for a message text and a next button, both assigned once in the
 * constructor.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class SetupNextBinding extends ViewDataBinding {

    @NonNull
    public final MaterialButton nextButton;
    @NonNull
    public final TextView setupMessage;

    /**
     * The subclass passes the button before the text, and each is stored unchanged.
     */
    protected SetupNextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull MaterialButton nextButton, @NonNull TextView setupMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nextButton = nextButton;
        this.setupMessage = setupMessage;
    }
}
