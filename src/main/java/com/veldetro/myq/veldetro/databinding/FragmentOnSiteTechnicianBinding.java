package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_on_site_technician: the yes and no buttons.
 */
public abstract class FragmentOnSiteTechnicianBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton onSiteTechnicianBtnYes;
    @NonNull
    public final MaterialButton onSiteTechnicianBtnNo;

    protected FragmentOnSiteTechnicianBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton onSiteTechnicianBtnYes,
            MaterialButton onSiteTechnicianBtnNo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.onSiteTechnicianBtnYes = onSiteTechnicianBtnYes;
        this.onSiteTechnicianBtnNo = onSiteTechnicianBtnNo;
    }

    @NonNull
    public static FragmentOnSiteTechnicianBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnSiteTechnicianBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (FragmentOnSiteTechnicianBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_on_site_technician, root, attachToRoot, bindingComponent);
    }
}
