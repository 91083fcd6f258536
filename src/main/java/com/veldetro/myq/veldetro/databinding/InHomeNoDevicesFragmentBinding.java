package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_in_home_no_devices: the primary button.
 */
public abstract class InHomeNoDevicesFragmentBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton primaryButton;

    protected InHomeNoDevicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton primaryButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryButton = primaryButton;
    }

    @NonNull
    public static InHomeNoDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static InHomeNoDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (InHomeNoDevicesFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_in_home_no_devices, root, attachToRoot, bindingComponent);
    }
}
