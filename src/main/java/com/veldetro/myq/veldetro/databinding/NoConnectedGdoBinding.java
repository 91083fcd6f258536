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
 * Views of fragment_no_connected_gdo: the button that starts connecting an opener.
 */
public abstract class NoConnectedGdoBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton fragmentNoConnectedGdoConnectBtn;

    protected NoConnectedGdoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton fragmentNoConnectedGdoConnectBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentNoConnectedGdoConnectBtn = fragmentNoConnectedGdoConnectBtn;
    }

    @NonNull
    public static NoConnectedGdoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NoConnectedGdoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (NoConnectedGdoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_no_connected_gdo, root, attachToRoot, bindingComponent);
    }
}
