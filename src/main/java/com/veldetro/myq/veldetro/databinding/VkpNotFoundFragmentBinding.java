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
 * Views of fragment_vkp_not_found: the try-again button.
 */
public abstract class VkpNotFoundFragmentBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton setupVkpNotFoundBtnTryAgain;

    protected VkpNotFoundFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton setupVkpNotFoundBtnTryAgain) {
        super(_bindingComponent, _root, _localFieldCount);
        this.setupVkpNotFoundBtnTryAgain = setupVkpNotFoundBtnTryAgain;
    }

    @NonNull
    public static VkpNotFoundFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VkpNotFoundFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (VkpNotFoundFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vkp_not_found, root, attachToRoot, bindingComponent);
    }
}
