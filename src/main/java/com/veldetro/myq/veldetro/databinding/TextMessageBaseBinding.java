/*
 * Holds the progress bar and message text of the text message layout's binding; the constructor
 * stores both as final fields and passes the rest to ViewDataBinding.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextMessageBaseBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final TextView messageText;

    protected TextMessageBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressBar, TextView messageText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.messageText = messageText;
    }
}
