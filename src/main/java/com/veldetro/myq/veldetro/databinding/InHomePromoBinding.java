package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_in_home_promo: the promotion with its logo, picture, texts and buttons.
 */
public abstract class InHomePromoBinding extends ViewDataBinding {
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout promoLayout;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final ImageView promoImage;
    @NonNull
    public final TextView headlineText;
    @NonNull
    public final TextView descText1;
    @NonNull
    public final TextView descText2;
    @NonNull
    public final TextView descText3;
    @NonNull
    public final MaterialButton promoButton;
    @NonNull
    public final TextView alreadyInHomeText;
    @NonNull
    public final TextView disclaimerText;

    protected InHomePromoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ScrollView scrollView,
            ConstraintLayout promoLayout,
            ImageView logoImage,
            ImageView promoImage,
            TextView headlineText,
            TextView descText1,
            TextView descText2,
            TextView descText3,
            MaterialButton promoButton,
            TextView alreadyInHomeText,
            TextView disclaimerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollView = scrollView;
        this.promoLayout = promoLayout;
        this.logoImage = logoImage;
        this.promoImage = promoImage;
        this.headlineText = headlineText;
        this.descText1 = descText1;
        this.descText2 = descText2;
        this.descText3 = descText3;
        this.promoButton = promoButton;
        this.alreadyInHomeText = alreadyInHomeText;
        this.disclaimerText = disclaimerText;
    }

    @NonNull
    public static InHomePromoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static InHomePromoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (InHomePromoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_in_home_promo, root, attachToRoot, bindingComponent);
    }
}
