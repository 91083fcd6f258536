/*
 * Declares a typed holder for a status screen with a root constraint layout, an icon, a title and
 * a subtitle. It also declares three nullable variables (title, subtitle and icon resource) that
 * subclasses set through the abstract setters.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class StatusMessageBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout continueButton;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView titleText;

    /**
     * continueButton receives the LinearLayout passed as contentLayout, and rootLayout is passed
     * separately from _root. Each view is stored unchanged.
     */
    protected StatusMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull ConstraintLayout rootLayout, @NonNull LinearLayout contentLayout,
        @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.continueButton = contentLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setSubtitle(@Nullable String subtitle);

    public abstract void setIconRes(@Nullable Integer iconRes);

    /**
     * Backing values for the abstract setters; each may be null, including iconRes.
     */
    @Nullable
    protected String title;
    @Nullable
    protected String subtitle;
    @Nullable
    protected Integer iconRes;
}
