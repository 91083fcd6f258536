package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_no_light: the help link and the wall control button.
 */
public abstract class NoLightBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;
    @NonNull
    public final Button actionButton;

    protected NoLightBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView titleText,
            Button actionButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.actionButton = actionButton;
    }

    @NonNull
    public static NoLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NoLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (NoLightBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_no_light, root, attachToRoot, bindingComponent);
    }
}
