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
 * Views of fragment_blinking_green_blue: the help link and the next button.
 */
public abstract class BlinkingGreenBlueBinding extends ViewDataBinding {
    @NonNull
    public final TextView helpText;
    @NonNull
    public final Button nextButton;

    protected BlinkingGreenBlueBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView helpText,
            Button nextButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.helpText = helpText;
        this.nextButton = nextButton;
    }

    @NonNull
    public static BlinkingGreenBlueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BlinkingGreenBlueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (BlinkingGreenBlueBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_blinking_green_blue, root, attachToRoot, bindingComponent);
    }
}
