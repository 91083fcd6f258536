/*
 * Exposes the tour welcome dialog's dismiss button, action button, image, title and message as
 * final fields, which a concrete subclass fills from the mapped view array. The two static inflate
 * overloads are the entry points. The short one supplies the default binding component and
 * delegates to the long one. The long one asks the data binding runtime to inflate the layout and
 * return whichever concrete binding it maps to that layout.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class DialogFragmentTourWelcomeBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageButton dismissButton;

    @androidx.annotation.NonNull
    public final MaterialButton welcomeButton;

    @androidx.annotation.NonNull
    public final ImageView tourImage;

    @androidx.annotation.NonNull
    public final AppCompatTextView tourTitle;

    @androidx.annotation.NonNull
    public final AppCompatTextView tourMessage;

    /**
     * Subclasses must pass views in exactly this parameter order; each is stored once, since every
     * field is final.
     */
    protected DialogFragmentTourWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageButton dismissButton
            , MaterialButton welcomeButton
            , ImageView tourImage
            , AppCompatTextView tourTitle
            , AppCompatTextView tourMessage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dismissButton = dismissButton;
        this.welcomeButton = welcomeButton;
        this.tourImage = tourImage;
        this.tourTitle = tourTitle;
        this.tourMessage = tourMessage;
    }

    @androidx.annotation.NonNull
    public static DialogFragmentTourWelcomeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the app-wide default component set through DataBindingUtil, which may be
        // null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static DialogFragmentTourWelcomeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // If attachToRoot is true and root is non-null, the inflated view is added to root;
        // otherwise root only supplies layout parameters. The result is the concrete binding for
        // this layout id, typed as this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_fragment_tour_welcome, root, attachToRoot, component);
    }

}
