/*
 * Declares the views and bindable values of an item card layout: an action button, a toolbar with
 * its title, two barriers, two images and primary text, plus title, subtitle and show flags. The
 * constructor stores its primaryImage argument in closeButton and its secondaryText argument in
 * toolbarTitle. Those fields therefore follow argument position rather than parameter name.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

public abstract class ItemCardBaseBinding extends ViewDataBinding {
    public final AppCompatButton actionButton;
    public final Barrier topBarrier;
    public final Toolbar toolbar;
    public final Barrier bottomBarrier;
    public final ShapeableImageView closeButton;
    public final ShapeableImageView secondaryImage;
    public final TextView primaryText;
    public final TextView toolbarTitle;
    protected String title;
    /**
     * The show flags are boxed Booleans, so each one can be null as well as true or false.
     */
    protected Boolean showCancel;
    protected Boolean showHeader;
    protected Boolean showPrimary;
    protected Boolean showSecondary;
    protected String subtitle;

    protected ItemCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton actionButton, Barrier topBarrier, Toolbar toolbar, Barrier bottomBarrier, ShapeableImageView primaryImage, ShapeableImageView secondaryImage, TextView primaryText, TextView secondaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.topBarrier = topBarrier;
        this.toolbar = toolbar;
        this.bottomBarrier = bottomBarrier;
        this.closeButton = primaryImage;
        this.secondaryImage = secondaryImage;
        this.primaryText = primaryText;
        this.toolbarTitle = secondaryText;
    }
    public abstract void setTitle(String title);
    public abstract void setShowCancel(Boolean showCancel);
    public abstract void setShowHeader(Boolean showHeader);
    public abstract void setShowPrimary(Boolean showPrimary);
    public abstract void setSubtitle(String subtitle);
}
