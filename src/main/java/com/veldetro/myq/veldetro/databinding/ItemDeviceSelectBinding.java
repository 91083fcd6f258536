/*
 * Gives typed access to six views of a selectable device list item: a check box and its container,
 * an icon, title and subtitle texts, and the root ConstraintLayout. Unlike the fragment bindings
 * here, this class stores the root in a public field and has no inflate method.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemDeviceSelectBinding extends ViewDataBinding {
    /**
     * All six views come in by position. titleText and subtitleText are both TextView, so swapping
     * them in the subclass's call would still compile.
     */
    protected ItemDeviceSelectBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.checkbox.MaterialCheckBox checkBox
        , android.widget.FrameLayout checkBoxContainer
        , android.widget.ImageView icon, android.widget.TextView titleText
        , android.widget.TextView subtitleText
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.checkBoxContainer = checkBoxContainer;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.rootLayout = rootLayout;
    }
    @NonNull
    public final com.google.android.material.checkbox.MaterialCheckBox checkBox;
    @NonNull
    public final android.widget.FrameLayout checkBoxContainer;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
}
