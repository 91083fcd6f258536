/*
 * Holds a pending invite row's accept and decline buttons, two images, a guideline and the invite
 * text as final fields set by a subclass. The inflate overloads pass this row's layout id to the
 * data binding runtime, which inflates it and returns the matching concrete binding.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class ItemPendingInviteBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final MaterialButton acceptButton;

    @androidx.annotation.NonNull
    public final MaterialButton declineButton;

    @androidx.annotation.NonNull
    public final ImageView inviteIcon;

    /**
     * This is a ConstraintLayout positioning helper that draws nothing, but it is still exposed as
     * a field.
     */
    @androidx.annotation.NonNull
    public final Guideline guideline;

    @androidx.annotation.NonNull
    public final ImageView inviteImage;

    @androidx.annotation.NonNull
    public final TextView inviteText;

    /**
     * Views are stored in this parameter order, so a subclass must pass them the same way.
     */
    protected ItemPendingInviteBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton acceptButton
            , MaterialButton declineButton
            , ImageView inviteIcon
            , Guideline guideline
            , ImageView inviteImage
            , TextView inviteText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
        this.inviteIcon = inviteIcon;
        this.guideline = guideline;
        this.inviteImage = inviteImage;
        this.inviteText = inviteText;
    }

    @androidx.annotation.NonNull
    public static ItemPendingInviteBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static ItemPendingInviteBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // Whether the row is added to root depends on attachToRoot; with false, root only
        // contributes layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_pending_invite, root, attachToRoot, component);
    }

}
