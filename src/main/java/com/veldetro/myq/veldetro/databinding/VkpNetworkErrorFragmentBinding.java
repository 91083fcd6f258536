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
 * Views of fragment_vkp_network_error: the message and the try-again button.
 */
public abstract class VkpNetworkErrorFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView firstText;
    @NonNull
    public final MaterialButton actionButton;

    protected VkpNetworkErrorFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView firstText,
            MaterialButton actionButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstText = firstText;
        this.actionButton = actionButton;
    }

    @NonNull
    public static VkpNetworkErrorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VkpNetworkErrorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (VkpNetworkErrorFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vkp_network_error, root, attachToRoot, bindingComponent);
    }
}
