/*
 * Gives typed, final access to nine views of the account header fragment layout: a root constraint
 * layout, three recycler views, a devices container, a floating action button, a header frame and
 * two plain views. A subclass hands all nine views in once through the constructor. Callers get an
 * instance through inflate, which inflates R.layout.fragment_account_header through
 * ViewDataBinding.inflateInternal and casts the result to this type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentAccountHeaderBinding extends ViewDataBinding {
    /**
     * Views are matched to fields only by parameter position. Three parameters are RecyclerView
     * and two are plain View, so swapping two of them in the subclass's super call still compiles
     * but wires the wrong view to a field.
     */
    protected FragmentAccountHeaderBinding(Object bindingComponent, View root, int localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout, androidx.recyclerview.widget.RecyclerView bottomBannersRecycler
        , android.widget.RelativeLayout devicesContainer
        , com.google.android.material.floatingactionbutton.FloatingActionButton floatingActionButton
        , android.widget.FrameLayout headerFrame, androidx.recyclerview.widget.RecyclerView homeChipsRecycler
        , androidx.recyclerview.widget.RecyclerView keyBannerRecycler, android.view.View emptyStateView
        , android.view.View noNetworkView) {
        // localFieldCount is the number of observable fields the subclass tracks; the
        // implementation passes 0.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.bottomBannersRecycler = bottomBannersRecycler;
        this.devicesContainer = devicesContainer;
        this.floatingActionButton = floatingActionButton;
        this.headerFrame = headerFrame;
        this.homeChipsRecycler = homeChipsRecycler;
        this.keyBannerRecycler = keyBannerRecycler;
        this.emptyStateView = emptyStateView;
        this.noNetworkView = noNetworkView;
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView bottomBannersRecycler;
    @NonNull
    public final android.widget.RelativeLayout devicesContainer;
    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton floatingActionButton;
    @NonNull
    public final android.widget.FrameLayout headerFrame;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView homeChipsRecycler;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView keyBannerRecycler;
    @NonNull
    public final android.view.View emptyStateView;
    @NonNull
    public final android.view.View noNetworkView;
    @NonNull
    public static FragmentAccountHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAccountHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
        , boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal returns a plain ViewDataBinding. The cast succeeds only if the binding
        // created for this layout is this type or a subclass of it.
        return (FragmentAccountHeaderBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_account_header, root, attachToRoot, bindingComponent);
    }
}
