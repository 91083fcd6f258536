package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_vkp_pairing_connected_motor: the pairing progress and the done icon.
 */
public abstract class VkpPairingConnectedMotorBinding extends ViewDataBinding {
    @NonNull
    public final ImageView vkpPairingConnectedMotorDoneIcon;
    @NonNull
    public final ProgressBar vkpPairingConnectedMotorProgress;

    protected VkpPairingConnectedMotorBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView vkpPairingConnectedMotorDoneIcon,
            ProgressBar vkpPairingConnectedMotorProgress) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vkpPairingConnectedMotorDoneIcon = vkpPairingConnectedMotorDoneIcon;
        this.vkpPairingConnectedMotorProgress = vkpPairingConnectedMotorProgress;
    }

    @NonNull
    public static VkpPairingConnectedMotorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VkpPairingConnectedMotorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (VkpPairingConnectedMotorBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vkp_pairing_connected_motor, root, attachToRoot, bindingComponent);
    }
}
