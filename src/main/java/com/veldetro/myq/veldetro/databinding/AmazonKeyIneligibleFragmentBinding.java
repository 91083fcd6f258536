/*
 * Declares the typed view holder for one fragment layout: fourteen public final fields reference
 * its five images, three linear rows, five texts and one button, and the constructor assigns each
 * of them once. Callers get an instance from the static inflate methods, which pass the layout
 * resource to ViewDataBinding.inflateInternal. The data binding library then creates the concrete
 * subclass, which finds the views and passes them to this constructor. No binding variables are
 * declared, so the class gives direct, typed access to views the layout already defines.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class AmazonKeyIneligibleFragmentBinding extends ViewDataBinding {

    @NonNull
    public final ImageView amazonKeyIneligibleImgBackground;
    @NonNull
    public final ImageView amazonKeyIneligibleImgBullet1;
    @NonNull
    public final ImageView amazonKeyIneligibleImgBullet2;
    @NonNull
    public final ImageView amazonKeyIneligibleImgBullet3;
    @NonNull
    public final ImageView amazonKeyIneligibleImgLogo;
    @NonNull
    public final LinearLayout amazonKeyIneligibleLayout1;
    @NonNull
    public final LinearLayout amazonKeyIneligibleLayout2;
    @NonNull
    public final LinearLayout amazonKeyIneligibleLayout3;
    /**
     * Holds the constructor's first view argument, the only Button, although that parameter has a
     * different name from this field.
     */
    @NonNull
    public final Button dismissButton;
    @NonNull
    public final TextView amazonKeyIneligibleTxtNotAvailableMessage;
    @NonNull
    public final TextView amazonKeyIneligibleTxtPrompt1;
    @NonNull
    public final TextView amazonKeyIneligibleTxtPrompt2;
    @NonNull
    public final TextView amazonKeyIneligibleTxtPrompt3;
    @NonNull
    public final TextView amazonKeyIneligibleTxtWhyInGarageDelivery;

    /**
     * Expects the views in exactly this parameter order, which the subclass follows when it casts
     * entries of its mapped array. _localFieldCount is the number of observable fields the
     * superclass must track, and the subclass passes 0.
     */
    protected AmazonKeyIneligibleFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull Button amazonKeyIneligibleBtnDismiss, @NonNull ImageView amazonKeyIneligibleImgBackground,
        @NonNull ImageView amazonKeyIneligibleImgBullet1, @NonNull ImageView amazonKeyIneligibleImgBullet2,
        @NonNull ImageView amazonKeyIneligibleImgBullet3, @NonNull ImageView amazonKeyIneligibleImgLogo,
        @NonNull LinearLayout amazonKeyIneligibleLayout1, @NonNull LinearLayout amazonKeyIneligibleLayout2,
        @NonNull LinearLayout amazonKeyIneligibleLayout3, @NonNull TextView amazonKeyIneligibleTxtNotAvailableMessage,
        @NonNull TextView amazonKeyIneligibleTxtPrompt1, @NonNull TextView amazonKeyIneligibleTxtPrompt2,
        @NonNull TextView amazonKeyIneligibleTxtPrompt3, @NonNull TextView amazonKeyIneligibleTxtWhyInGarageDelivery) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amazonKeyIneligibleImgBackground = amazonKeyIneligibleImgBackground;
        this.amazonKeyIneligibleImgBullet1 = amazonKeyIneligibleImgBullet1;
        this.amazonKeyIneligibleImgBullet2 = amazonKeyIneligibleImgBullet2;
        this.amazonKeyIneligibleImgBullet3 = amazonKeyIneligibleImgBullet3;
        this.amazonKeyIneligibleImgLogo = amazonKeyIneligibleImgLogo;
        this.amazonKeyIneligibleLayout1 = amazonKeyIneligibleLayout1;
        this.amazonKeyIneligibleLayout2 = amazonKeyIneligibleLayout2;
        this.amazonKeyIneligibleLayout3 = amazonKeyIneligibleLayout3;
        this.dismissButton = amazonKeyIneligibleBtnDismiss;
        this.amazonKeyIneligibleTxtNotAvailableMessage = amazonKeyIneligibleTxtNotAvailableMessage;
        this.amazonKeyIneligibleTxtPrompt1 = amazonKeyIneligibleTxtPrompt1;
        this.amazonKeyIneligibleTxtPrompt2 = amazonKeyIneligibleTxtPrompt2;
        this.amazonKeyIneligibleTxtPrompt3 = amazonKeyIneligibleTxtPrompt3;
        this.amazonKeyIneligibleTxtWhyInGarageDelivery = amazonKeyIneligibleTxtWhyInGarageDelivery;
    }

    @NonNull
    public static AmazonKeyIneligibleFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the component DataBindingUtil currently holds
        // as its default, so both forms inflate the same layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AmazonKeyIneligibleFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout, attaching it to root only when attachToRoot is
        // true, and returns the binding the library created for it. The cast holds because that
        // binding extends this class. With a null root the inflater has no parent to take layout
        // params from.
        return (AmazonKeyIneligibleFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_amazon_key_ineligible, root, attachToRoot, bindingComponent);
    }
}
