/*
 * Holds the nine views of a survey dialog layout and creates bindings for it: a header, two
 * subtexts, a separator, a dismiss arrow, and three answer buttons inside a button layout. Both
 * inflate overloads end in inflateInternal with fragment_filter_fleeting_survey_dialog. The
 * returned object is typed as this base class.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class FleetingSurveyDialogBaseBinding extends ViewDataBinding {
    public final ConstraintLayout buttonLayout;
    public final MaterialButton couldBeBetterButton;
    public final TextView dashedSeparator;
    public final ImageView dismissArrow;
    public final MaterialButton neutralButton;
    public final MaterialButton satisfiedButton;
    public final TextView subtextOne;
    public final TextView subtextTwo;
    public final TextView surveyHeader;

    protected FleetingSurveyDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout buttonLayout, MaterialButton couldBeBetterButton, TextView dashedSeparator, ImageView dismissArrow, MaterialButton neutralButton, MaterialButton satisfiedButton, TextView subtextOne, TextView subtextTwo, TextView surveyHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayout = buttonLayout;
        this.couldBeBetterButton = couldBeBetterButton;
        this.dashedSeparator = dashedSeparator;
        this.dismissArrow = dismissArrow;
        this.neutralButton = neutralButton;
        this.satisfiedButton = satisfiedButton;
        this.subtextOne = subtextOne;
        this.subtextTwo = subtextTwo;
        this.surveyHeader = surveyHeader;
    }
    /**
     * Uses DataBindingUtil's default binding component, so callers need not pass one.
     */
    public static FleetingSurveyDialogBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes root and attachToRoot through to layout inflation; when attachToRoot is true, the
     * inflated view is added to root.
     */
    @Deprecated
    public static FleetingSurveyDialogBaseBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (FleetingSurveyDialogBaseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_filter_fleeting_survey_dialog, root, attachToRoot, bindingComponent);
    }
}
