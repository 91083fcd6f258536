/*
 * Declares the typed holder for the fragment_pending_invite layout. It holds seven views: an
 * action button, a content container, a progress bar, a recycler list, a message, a title and a
 * help text, all handed in by a subclass through the protected constructor. Instances come from
 * the static inflate methods. The three-argument form passes the default binding component to the
 * four-argument form, which inflates the layout and casts it to this type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class PendingInviteBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.button.MaterialButton buttonPendingInvite;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout pendingInviteContent;
    @NonNull
    public final android.widget.ProgressBar placeProgressBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerDeviceCategories;
    @NonNull
    public final android.widget.TextView textInviteMessage;
    @NonNull
    public final android.widget.TextView textInviteTitle;
    @NonNull
    public final android.widget.TextView textPendingInviteNeedHelp;

    /**
     * Three parameters are TextViews, so a subclass must keep the message, title, help order or
     * the fields will point at the wrong text.
     */
    protected PendingInviteBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, com.google.android.material.button.MaterialButton buttonPendingInvite, androidx.constraintlayout.widget.ConstraintLayout pendingInviteContent, android.widget.ProgressBar placeProgressBar, androidx.recyclerview.widget.RecyclerView recyclerDeviceCategories, android.widget.TextView textInviteMessage, android.widget.TextView textInviteTitle, android.widget.TextView textPendingInviteNeedHelp) {
        super(bindingComponent, root, localFieldCount);
        this.buttonPendingInvite = buttonPendingInvite;
        this.pendingInviteContent = pendingInviteContent;
        this.placeProgressBar = placeProgressBar;
        this.recyclerDeviceCategories = recyclerDeviceCategories;
        this.textInviteMessage = textInviteMessage;
        this.textInviteTitle = textInviteTitle;
        this.textPendingInviteNeedHelp = textPendingInviteNeedHelp;
    }

    @NonNull
    public static PendingInviteBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PendingInviteBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if the layout is bound to this class or a subclass; root may be
        // null.
        return ((PendingInviteBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pending_invite, root, attachToRoot, bindingComponent));
    }
}
