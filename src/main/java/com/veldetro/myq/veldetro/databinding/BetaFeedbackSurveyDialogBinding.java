/*
 * Abstract base for the survey dialog's binding. It holds final references to the header text,
 * input layout, rating bar, improvement label and feedback input views, plus the
 * BetaFeedbackViewModel that a subclass binds into them. inflate fetches the default binding
 * component and hands it to inflateWithComponent, which inflates the dialog layout and casts the
 * result to this type. Callers then pass a view model through setViewModel, which subclasses must
 * implement. getViewModel returns whatever mViewModel holds, which is null until a subclass stores
 * a value.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModel;

public abstract class BetaFeedbackSurveyDialogBinding extends ViewDataBinding {

    /**
     * Written only by the subclass's setViewModel and read back by getViewModel and by the
     * subclass during binding.
     */
    protected BetaFeedbackViewModel mViewModel;
    public final TextView feedbackHeaderText;
    public final com.google.android.material.textfield.TextInputLayout feedbackInputLayout;
    public final android.widget.RatingBar ratingBar;
    public final TextView improvementTextLabel;
    public final com.google.android.material.textfield.TextInputEditText otherFeedbackInputText;

    protected BetaFeedbackSurveyDialogBinding(Object bindingComponent, View root, int localFieldCount
        , TextView feedbackHeaderText
        , com.google.android.material.textfield.TextInputLayout feedbackInputLayout
        , android.widget.RatingBar ratingBar
        , TextView improvementTextLabel
        , com.google.android.material.textfield.TextInputEditText otherFeedbackInputText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.feedbackHeaderText = feedbackHeaderText;
        this.feedbackInputLayout = feedbackInputLayout;
        this.ratingBar = ratingBar;
        this.improvementTextLabel = improvementTextLabel;
        this.otherFeedbackInputText = otherFeedbackInputText;
    }

    public static BetaFeedbackSurveyDialogBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static BetaFeedbackSurveyDialogBinding inflateWithComponent(LayoutInflater inflater, Object component) {
        // No parent is given and attachToRoot is false, so the caller must add the returned root
        // view to a window or container itself. The cast succeeds only if the layout's binding
        // class is this type or a subclass.
        return (BetaFeedbackSurveyDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.beta_feedback_survey_dialog, null, false, component);
    }

    public abstract void setViewModel(BetaFeedbackViewModel viewModel);

    public BetaFeedbackViewModel getViewModel() {
        return mViewModel;
    }
}
