/*
 * Declares the typed holder for the fragment_setup_key_marketing layout: an action button, two
 * images and six texts numbered first to sixth, all passed in by a subclass through the protected
 * constructor. The static inflate methods create instances. The three-argument form supplies the
 * default binding component to the four-argument one, which inflates the layout and casts the
 * result.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class SetupKeyMarketingBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.button.MaterialButton buttonAction;
    @NonNull
    public final android.widget.ImageView promoV4Image;
    @NonNull
    public final android.widget.ImageView imageSecond;
    @NonNull
    public final android.widget.TextView textFirst;
    @NonNull
    public final android.widget.TextView textSecond;
    @NonNull
    public final android.widget.TextView textThird;
    @NonNull
    public final android.widget.TextView textFourth;
    @NonNull
    public final android.widget.TextView textFifth;
    @NonNull
    public final android.widget.TextView textSixth;

    /**
     * The six TextView parameters share a type, so only their first-to-sixth order keeps each
     * field on the right view.
     */
    protected SetupKeyMarketingBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, com.google.android.material.button.MaterialButton buttonAction, android.widget.ImageView imageFirst, android.widget.ImageView imageSecond, android.widget.TextView textFirst, android.widget.TextView textSecond, android.widget.TextView textThird, android.widget.TextView textFourth, android.widget.TextView textFifth, android.widget.TextView textSixth) {
        super(bindingComponent, root, localFieldCount);
        this.buttonAction = buttonAction;
        // The imageFirst argument is stored in promoV4Image; there is no field named imageFirst.
        this.promoV4Image = imageFirst;
        this.imageSecond = imageSecond;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
        this.textSixth = textSixth;
    }

    @NonNull
    public static SetupKeyMarketingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SetupKeyMarketingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if the layout is bound to this class or a subclass; root may be
        // null.
        return ((SetupKeyMarketingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setup_key_marketing, root, attachToRoot, bindingComponent));
    }
}
