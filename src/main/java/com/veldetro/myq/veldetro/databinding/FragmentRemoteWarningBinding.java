package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_remote_warning: the warning message and the next button.
 */
public abstract class FragmentRemoteWarningBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;
    @NonNull
    public final MaterialButton buttonNext;

    protected FragmentRemoteWarningBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView messageText,
            MaterialButton buttonNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageText = messageText;
        this.buttonNext = buttonNext;
    }

    @NonNull
    public static FragmentRemoteWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRemoteWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (FragmentRemoteWarningBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_remote_warning, root, attachToRoot, bindingComponent);
    }
}
