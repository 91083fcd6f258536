/*
 * Declares the typed view holder for the user PIN fragment layout. Its twelve public final fields
 * hold the root constraint layout, a swipe-refresh layout, a recycler list, a progress bar, two
 * title and subtitle text pairs, a scroll view, two plain views and a material button. The
 * constructor sets each field once from the views the generated subclass finds. Callers obtain an
 * instance through the static inflate methods; no binding variables are declared.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class NewUserPinFragmentBinding extends ViewDataBinding {

    @NonNull
    public final MaterialButton buttonCreateQuickPass;
    @NonNull
    public final ProgressBar pinsProgrBarLoading;
    @NonNull
    public final RecyclerView pinsRecyclerView;
    /**
     * The subclass fills this field from slot 0 of its mapped array, which is the layout's root
     * view, so this field and the binding's root refer to the same view.
     */
    @NonNull
    public final ConstraintLayout quickPassConstraintLayoutForSinglePINView;
    @NonNull
    public final AppCompatTextView pinsTxtSubtitle;
    @NonNull
    public final AppCompatTextView pinsTxtTitle;
    @NonNull
    public final ScrollView quickPassLayout;
    @NonNull
    public final AppCompatTextView quickPassTxtSubtitle;
    @NonNull
    public final AppCompatTextView quickPassTxtTitle;
    @NonNull
    public final View rowDivider;
    @NonNull
    public final View spacer;
    @NonNull
    public final SwipeRefreshLayout userSelectionLayout;

    /**
     * The parameter order is fixed and matches the casts in the subclass, and each argument is
     * stored unchanged. _localFieldCount, which the subclass passes as 0, tells the superclass how
     * many observable fields to track.
     */
    protected NewUserPinFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull MaterialButton buttonCreateQuickPass, @NonNull ProgressBar pinsProgrBarLoading,
        @NonNull RecyclerView pinsRecyclerView,
        @NonNull ConstraintLayout quickPassConstraintLayoutForSinglePINView,
        @NonNull AppCompatTextView pinsTxtSubtitle, @NonNull AppCompatTextView pinsTxtTitle,
        @NonNull ScrollView quickPassLayout, @NonNull AppCompatTextView quickPassTxtSubtitle,
        @NonNull AppCompatTextView quickPassTxtTitle, @NonNull View rowDivider,
        @NonNull View spacer, @NonNull SwipeRefreshLayout userSelectionLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonCreateQuickPass = buttonCreateQuickPass;
        this.pinsProgrBarLoading = pinsProgrBarLoading;
        this.pinsRecyclerView = pinsRecyclerView;
        this.quickPassConstraintLayoutForSinglePINView = quickPassConstraintLayoutForSinglePINView;
        this.pinsTxtSubtitle = pinsTxtSubtitle;
        this.pinsTxtTitle = pinsTxtTitle;
        this.quickPassLayout = quickPassLayout;
        this.quickPassTxtSubtitle = quickPassTxtSubtitle;
        this.quickPassTxtTitle = quickPassTxtTitle;
        this.rowDivider = rowDivider;
        this.spacer = spacer;
        this.userSelectionLayout = userSelectionLayout;
    }

    @NonNull
    public static NewUserPinFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as calling the four-argument form with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewUserPinFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates the layout into root, attaching only when attachToRoot is true, and casts the
        // library's binding for that layout to this type. The cast holds because the generated
        // binding extends this class.
        return (NewUserPinFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_new_user_pin, root, attachToRoot, bindingComponent);
    }
}
