/*
 * Holds the device category selection layout's widgets as final fields, all stored by a subclass
 * through the constructor. They are a scan button, two icons, a divider, a category RecyclerView,
 * two cards and five text views. The inflate overloads return the concrete binding the data
 * binding runtime builds for this layout.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentSetupSelectDeviceCategoriesBinding extends ViewDataBinding {
    /**
     * Filled from the constructor's addButton parameter.
     */
    @androidx.annotation.NonNull
    public final com.google.android.material.button.MaterialButton buttonScanQrCode;

    @androidx.annotation.NonNull
    public final ImageView firstIcon;

    @androidx.annotation.NonNull
    public final ImageView secondIcon;

    @androidx.annotation.NonNull
    public final View divider;

    @androidx.annotation.NonNull
    public final RecyclerView categoryList;

    @androidx.annotation.NonNull
    public final CardView layoutScanQrCode;

    @androidx.annotation.NonNull
    public final CardView setupSelectDeviceCategoriesCardOnTech;

    @androidx.annotation.NonNull
    public final TextView firstTitle;

    @androidx.annotation.NonNull
    public final TextView setupSelectDeviceGridTxtSetupInstructions;

    @androidx.annotation.NonNull
    public final TextView textDivider;

    @androidx.annotation.NonNull
    public final TextView textProfessionalDeviceSetup;

    @androidx.annotation.NonNull
    public final TextView fifthTitle;

    /**
     * Mapping is by position, so the field names tell which view each holds. firstCard fills
     * layoutScanQrCode and secondCard fills setupSelectDeviceCategoriesCardOnTech. secondTitle,
     * thirdTitle and fourthTitle fill setupSelectDeviceGridTxtSetupInstructions, textDivider and
     * textProfessionalDeviceSetup in that order.
     */
    protected FragmentSetupSelectDeviceCategoriesBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.google.android.material.button.MaterialButton addButton
            , ImageView firstIcon
            , ImageView secondIcon
            , View divider
            , RecyclerView categoryList
            , CardView firstCard
            , CardView secondCard
            , TextView firstTitle
            , TextView secondTitle
            , TextView thirdTitle
            , TextView fourthTitle
            , TextView fifthTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonScanQrCode = addButton;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.divider = divider;
        this.categoryList = categoryList;
        this.layoutScanQrCode = firstCard;
        this.setupSelectDeviceCategoriesCardOnTech = secondCard;
        this.firstTitle = firstTitle;
        this.setupSelectDeviceGridTxtSetupInstructions = secondTitle;
        this.textDivider = thirdTitle;
        this.textProfessionalDeviceSetup = fourthTitle;
        this.fifthTitle = fifthTitle;
    }

    @androidx.annotation.NonNull
    public static FragmentSetupSelectDeviceCategoriesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FragmentSetupSelectDeviceCategoriesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // With a non-null root and attachToRoot false, the layout gets root's layout parameters
        // but is not added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setup_select_device_categories, root, attachToRoot, component);
    }

}
