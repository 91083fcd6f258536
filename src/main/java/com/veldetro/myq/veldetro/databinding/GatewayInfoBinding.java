/*
 * Declares the typed holder for the gateway_info layout. It holds seven views (a container, a
 * title, a scroll container, an input field, a hint, a list and a note) plus three child bindings
 * for included layouts: two of the list-item navigation kind and one single-button. A subclass
 * supplies all ten through the protected constructor. Callers obtain an instance through the
 * static inflate methods, whose three-argument form passes the default binding component on to the
 * four-argument form.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class GatewayInfoBinding extends ViewDataBinding {

    /**
     * This is a child binding of an included layout, not a view; the row's own views are reached
     * through its fields.
     */
    @NonNull
    public final ListItemNavigationBinding headerInclude;
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final ListItemNavigationBinding footerInclude;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final androidx.core.widget.NestedScrollView scrollContainer;
    @NonNull
    public final EditText inputField;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final com.veldetro.myq.veldetro.databinding.SingleButtonBinding deviceInclude;
    @NonNull
    public final com.veldetro.myq.view.NestedListView listView;
    @NonNull
    public final TextView noteText;

    /**
     * Three parameters are bindings and the rest are views. Header and footer share a type, so
     * their order alone decides which include each field holds.
     */
    protected GatewayInfoBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, ListItemNavigationBinding headerInclude, LinearLayout containerLayout, ListItemNavigationBinding footerInclude, TextView titleText, androidx.core.widget.NestedScrollView scrollContainer, EditText inputField, TextView hintText, com.veldetro.myq.veldetro.databinding.SingleButtonBinding deviceInclude, com.veldetro.myq.view.NestedListView listView, TextView noteText) {
        super(bindingComponent, root, localFieldCount);
        this.headerInclude = headerInclude;
        this.containerLayout = containerLayout;
        this.footerInclude = footerInclude;
        this.titleText = titleText;
        this.scrollContainer = scrollContainer;
        this.inputField = inputField;
        this.hintText = hintText;
        this.deviceInclude = deviceInclude;
        this.listView = listView;
        this.noteText = noteText;
    }

    @NonNull
    public static GatewayInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static GatewayInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates R.layout.gateway_info; the cast holds only if that layout is bound to this
        // class or a subclass.
        return ((GatewayInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.gateway_info, root, attachToRoot, bindingComponent));
    }
}
