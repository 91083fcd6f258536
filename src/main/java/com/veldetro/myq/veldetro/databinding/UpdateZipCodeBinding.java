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
import com.google.android.material.textfield.TextInputEditText;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_update_zip_code: the ZIP code field and the update button.
 */
public abstract class UpdateZipCodeBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText editZipCode;
    @NonNull
    public final MaterialButton updateButton;

    protected UpdateZipCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextInputEditText editZipCode,
            MaterialButton updateButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editZipCode = editZipCode;
        this.updateButton = updateButton;
    }

    @NonNull
    public static UpdateZipCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UpdateZipCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (UpdateZipCodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_update_zip_code, root, attachToRoot, bindingComponent);
    }
}
