/*
 * Gives typed access to the views of a tech ID entry screen: a description text, a
 * SeparatedEditTextContainer, a next button, a progress bar and seven TextInputEditText boxes. The
 * subclass supplies every view once through the constructor. inflate creates the binding from
 * R.layout.fragment_enter_tech_id and casts the result to this type.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentEnterTechIdBinding extends ViewDataBinding {
    /**
     * The seven edit texts arrive in order 1 to 7. The subclass passes array slots 3 to 9 for
     * them, so their order here must match the order of those slots.
     */
    protected FragmentEnterTechIdBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView description
        , com.veldetro.myq.view.SeparatedEditTextContainer entriesContainer
        , android.widget.Button nextButton
        , android.widget.ProgressBar progressBar
        , com.google.android.material.textfield.TextInputEditText separatedEditText1
        , com.google.android.material.textfield.TextInputEditText separatedEditText2
        , com.google.android.material.textfield.TextInputEditText separatedEditText3
        , com.google.android.material.textfield.TextInputEditText separatedEditText4
        , com.google.android.material.textfield.TextInputEditText separatedEditText5
        , com.google.android.material.textfield.TextInputEditText separatedEditText6
        , com.google.android.material.textfield.TextInputEditText separatedEditText7) {
        super(bindingComponent, root, localFieldCount);
        this.description = description;
        this.entriesContainer = entriesContainer;
        // The field names differ from the parameter names: nextButton is stored as
        // fragmentEnterTechIdNextBtn and progressBar as fragmentEnterTechIdProgressBar.
        this.fragmentEnterTechIdNextBtn = nextButton;
        this.fragmentEnterTechIdProgressBar = progressBar;
        this.separatedEditText1 = separatedEditText1;
        this.separatedEditText2 = separatedEditText2;
        this.separatedEditText3 = separatedEditText3;
        this.separatedEditText4 = separatedEditText4;
        this.separatedEditText5 = separatedEditText5;
        this.separatedEditText6 = separatedEditText6;
        this.separatedEditText7 = separatedEditText7;
    }
    @NonNull
    public final android.widget.TextView description;
    @NonNull
    public final com.veldetro.myq.view.SeparatedEditTextContainer entriesContainer;
    @NonNull
    public final android.widget.Button fragmentEnterTechIdNextBtn;
    @NonNull
    public final android.widget.ProgressBar fragmentEnterTechIdProgressBar;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText1;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText2;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText3;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText4;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText5;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText6;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText separatedEditText7;
    @NonNull
    public static FragmentEnterTechIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentEnterTechIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
        , boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only when the binding created for fragment_enter_tech_id is this type or
        // a subclass of it.
        return (FragmentEnterTechIdBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_enter_tech_id, root, attachToRoot, bindingComponent);
    }
}
