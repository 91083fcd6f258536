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
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_scheduling_not_allowed: the message.
 */
public abstract class SchedulingBodyBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;

    protected SchedulingBodyBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView messageText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageText = messageText;
    }

    @NonNull
    public static SchedulingBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SchedulingBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (SchedulingBodyBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_scheduling_not_allowed, root, attachToRoot, bindingComponent);
    }
}
