/*
 * Gives typed access to five views of a garage door opener selection screen: two buttons, a
 * recycler list, a title and a message text. A subclass supplies them through the constructor, and
 * inflate creates the binding from R.layout.fragment_setup_select_gdo and casts the result to this
 * type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentSetupSelectGdoBinding extends ViewDataBinding {
    /**
     * Parameter names differ from field names: primaryButton is stored in
     * setupSelectGdoBtnConnectDifferentGdo, secondaryButton in setupSelectGdoBtnNext, gdoList in
     * setupSelectGdoRecycler and messageText in setupSelectGdoTxtNoDevice. Only titleText keeps
     * its name.
     */
    protected FragmentSetupSelectGdoBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.button.MaterialButton primaryButton
        , android.widget.Button secondaryButton
        , androidx.recyclerview.widget.RecyclerView gdoList, android.widget.TextView titleText
        , android.widget.TextView messageText) {
        super(bindingComponent, root, localFieldCount);
        this.setupSelectGdoBtnConnectDifferentGdo = primaryButton;
        this.setupSelectGdoBtnNext = secondaryButton;
        this.setupSelectGdoRecycler = gdoList;
        this.titleText = titleText;
        this.setupSelectGdoTxtNoDevice = messageText;
    }
    @NonNull
    public final com.google.android.material.button.MaterialButton setupSelectGdoBtnConnectDifferentGdo;
    @NonNull
    public final android.widget.Button setupSelectGdoBtnNext;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView setupSelectGdoRecycler;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView setupSelectGdoTxtNoDevice;
    @NonNull
    public static FragmentSetupSelectGdoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSetupSelectGdoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
        , boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only when the binding created for fragment_setup_select_gdo is this type
        // or a subclass of it.
        return (FragmentSetupSelectGdoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setup_select_gdo, root, attachToRoot, bindingComponent);
    }
}
