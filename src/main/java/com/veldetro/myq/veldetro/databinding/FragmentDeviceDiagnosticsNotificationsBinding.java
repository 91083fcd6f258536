/*
 * Holds the diagnostics notifications fragment's label, divider, swipe-refresh container,
 * notifications switch and hint text as final fields, all filled by a subclass constructor. It
 * also offers inflate factories that return the concrete binding the data binding runtime builds
 * for that layout.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentDeviceDiagnosticsNotificationsBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView toggleLabel;

    @androidx.annotation.NonNull
    public final android.view.View divider;

    /**
     * The concrete binding fills this from slot 0, the root view of the layout.
     */
    @androidx.annotation.NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    @androidx.annotation.NonNull
    public final com.google.android.material.switchmaterial.SwitchMaterial notificationsSwitch;

    @androidx.annotation.NonNull
    public final android.widget.TextView hintText;

    /**
     * Argument position decides which view lands in which field, so subclasses must keep this
     * order.
     */
    protected FragmentDeviceDiagnosticsNotificationsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView toggleLabel
            , android.view.View divider
            , androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout
            , com.google.android.material.switchmaterial.SwitchMaterial notificationsSwitch
            , android.widget.TextView hintText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toggleLabel = toggleLabel;
        this.divider = divider;
        this.refreshLayout = refreshLayout;
        this.notificationsSwitch = notificationsSwitch;
        this.hintText = hintText;
    }

    @androidx.annotation.NonNull
    public static FragmentDeviceDiagnosticsNotificationsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FragmentDeviceDiagnosticsNotificationsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // The layout id selects both the XML to inflate and the concrete binding class the runtime
        // constructs for it. This overload is marked deprecated.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_diagnostics_notifications, root, attachToRoot, component);
    }

}
