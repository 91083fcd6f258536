package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_identify_remote_loading: a message and a progress bar.
 */
public abstract class SetupProgressBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ProgressBar progressBar;

    protected SetupProgressBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView messageText,
            ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageText = messageText;
        this.progressBar = progressBar;
    }

    @NonNull
    public static SetupProgressBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetupProgressBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (SetupProgressBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_identify_remote_loading, root, attachToRoot, bindingComponent);
    }
}
