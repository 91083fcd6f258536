/*
 * Abstract binding for a start screen. It holds a ViewPager2 and the nested binding of an included
 * card layout used as the toolbar. It also declares title and subtitle strings that subclasses
 * fill through the two abstract setters. inflate fetches the default component and
 * inflateWithComponent inflates the layout into the given parent, casting the result to this type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentPdpStartDestinationBinding extends ViewDataBinding {

    public final androidx.viewpager2.widget.ViewPager2 startDestinationPager;
    /**
     * This is a binding for an included layout, so its views are reached through this object
     * rather than as fields here.
     */
    public final com.veldetro.myq.veldetro.databinding.ItemCardBaseBinding productOverviewPageToolbar;
    protected String mPageTitle;
    protected String mPageSubtitle;

    protected FragmentPdpStartDestinationBinding(Object bindingComponent, View root, int localFieldCount
        , androidx.viewpager2.widget.ViewPager2 startDestinationPager
        , com.veldetro.myq.veldetro.databinding.ItemCardBaseBinding includedLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.startDestinationPager = startDestinationPager;
        // The constructor parameter is named includedLayout but fills the toolbar field.
        this.productOverviewPageToolbar = includedLayout;
    }

    public static FragmentPdpStartDestinationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentPdpStartDestinationBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (FragmentPdpStartDestinationBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pdp_start_destination, root, attachToRoot, component);
    }

    public abstract void setPageTitle(String pageTitle);
    public abstract void setSubtitle(String pageSubtitle);
}
