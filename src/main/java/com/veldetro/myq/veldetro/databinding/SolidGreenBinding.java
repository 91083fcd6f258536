/*
 * Declares a typed holder for a layout with a device-online message, a try-again button and a help
 * text, each assigned once by the constructor. The static inflate methods create an instance from
 * the layout resource.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class SolidGreenBinding extends ViewDataBinding {

    @NonNull
    public final TextView helpText;
    @NonNull
    public final Button tryAgainButton;
    @NonNull
    public final TextView solidGreenTxtDeviceOnlineMessage;

    /**
     * helpText receives the TextView passed as solidGreenBtnHelp, and tryAgainButton receives the
     * Button. The parameter order is fixed and matches the casts in the subclass.
     */
    protected SolidGreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull TextView solidGreenBtnHelp, @NonNull Button solidGreenBtnTryAgain,
        @NonNull TextView solidGreenTxtDeviceOnlineMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.helpText = solidGreenBtnHelp;
        this.tryAgainButton = solidGreenBtnTryAgain;
        this.solidGreenTxtDeviceOnlineMessage = solidGreenTxtDeviceOnlineMessage;
    }

    @NonNull
    public static SolidGreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SolidGreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates into root, attaching only if attachToRoot is true, then casts the library's
        // binding to this type.
        return (SolidGreenBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_solid_green, root, attachToRoot, bindingComponent);
    }
}
