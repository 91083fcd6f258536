package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_remote_setup_success: the message, the remote picture and the finish button.
 */
public abstract class RemoteSetupSuccessBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ImageView stateImage;
    @NonNull
    public final MaterialButton buttonFinish;

    protected RemoteSetupSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView messageText,
            ImageView stateImage,
            MaterialButton buttonFinish) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageText = messageText;
        this.stateImage = stateImage;
        this.buttonFinish = buttonFinish;
    }

    @NonNull
    public static RemoteSetupSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RemoteSetupSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (RemoteSetupSuccessBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_remote_setup_success, root, attachToRoot, bindingComponent);
    }
}
