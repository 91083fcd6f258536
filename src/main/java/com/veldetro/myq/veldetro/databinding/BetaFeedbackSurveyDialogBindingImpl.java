/*
 * Binds the survey dialog's rating bar both ways to the view model's progress live data.
 * setViewModel and live-data changes set bits in dirtyFlags and request a rebind. executeBindings
 * then copies and clears those flags under the lock, re-reads viewModel.progress, re-registers the
 * observer on it, pushes its value into the rating bar, and installs the inverse listener when bit
 * 2 is set. When the user moves the bar, that listener writes the new rating back into progress,
 * which is observed as field slot 0. dirtyFlags is shared by all these paths and is guarded by
 * synchronizing on this.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.RatingBar;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModel;

public class BetaFeedbackSurveyDialogBindingImpl extends BetaFeedbackSurveyDialogBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        // Maps view ids to slots in the bindings array. Slot 0 is the root and slot 1, the rating
        // bar, have no entry here, so they are located through their binding tags instead.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.feedback_header_text, 2);
        viewsWithIds.put(R.id.improvement_text_label, 3);
        viewsWithIds.put(R.id.feedback_input_layout, 4);
        viewsWithIds.put(R.id.other_feedback_input_text, 5);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // Writes the rating chosen by the user back into viewModel.progress
    private androidx.databinding.InverseBindingListener ratingBarandroidRatingAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The rating is read first, so it is captured even when no view model is present and
            // the value is then dropped.
            float progressValue = ratingBar.getRating();
            // viewModel
            BetaFeedbackViewModel viewModel = mViewModel;
            // viewModel.progress
            com.veldetro.myq.common.NonNullLiveData<java.lang.Float> viewModelProgress = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.progress != null
            boolean viewModelProgressJavaLangObjectNull = false;


            // Both null checks let the listener fire before a view model is set, or while progress
            // is null, without a crash. In that case the user's rating is simply discarded.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelProgress = viewModel.getProgress();

                viewModelProgressJavaLangObjectNull = (viewModelProgress) != (null);
                if (viewModelProgressJavaLangObjectNull) {




                    // If the binding is observing this live data, the new value comes back through
                    // slot 0 as bit 0, and the next pass calls setRating with the same number.
                    viewModelProgress.setValue(((float) (progressValue)));
                }
            }
        }
    };

    // bit 0: viewModel.progress, bit 1: viewModel, bit 2: listeners
    private long dirtyFlags = -1L;

    public BetaFeedbackSurveyDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root, the rating bar and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                6, includedLayouts, viewsWithIds));

    }

    private BetaFeedbackSurveyDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves one observable field slot, id 0, which executeBindings uses
        // for viewModel.progress.
        super(bindingComponent, root, 1
                , (android.widget.TextView) bindings[2]
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (android.widget.RatingBar) bindings[1]
                , (android.widget.TextView) bindings[3]
                , (com.google.android.material.textfield.TextInputEditText) bindings[5]
        );
        // initialize members
        this.ratingBar.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // This sets only bit 2. Because executeBindings tests bit 2 inside its 0x7 mask too, the
        // first pass both reads progress and installs the listener.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field. Any other id returns false, so no rebind is
        // requested.
        if (localFieldId == 0) {
            return onRatingDataChanged(((com.veldetro.myq.common.NonNullLiveData<java.lang.Float>) object), fieldId);
        }
        return false;
    }

    private boolean onRatingDataChanged(com.veldetro.myq.common.NonNullLiveData<java.lang.Float> Rating, int fieldId) {
        // fieldId 0 means the live data's value changed. Returning true tells the base class the
        // change matters and a rebind is due.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setViewModel(BetaFeedbackViewModel viewModel) {
        this.mViewModel = viewModel;
        // The flag is set under the lock because executeBindings may be copying and clearing it at
        // the same time. The mViewModel write above is outside the lock.
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        // This queues executeBindings instead of running it now, so several changes made before
        // the next pass are folded into one.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared in one locked step. A bit set while this pass runs
            // therefore triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        float ratingDataProgress = 0f;
        java.lang.Float ratingDataProgressGet = null;
        com.veldetro.myq.features.beta_feedback.BetaFeedbackViewModel viewModel = mViewModel;
        com.veldetro.myq.common.NonNullLiveData<java.lang.Float> ratingData = null;

        // Any of the three bits makes progress be re-read. For example, flags of 0x2 after
        // setViewModel read progress from the new view model and move the slot-0 observer onto it.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.progress
                    ratingData = viewModel.getProgress();
                }
                // This is called even when ratingData is null, so the observer on a previous view
                // model's progress is released.
                updateLiveDataRegistration(0, ratingData);


                if (ratingData != null) {
                    // read viewModel.progress.getValue()
                    ratingDataProgressGet = ratingData.getValue();
                }


                // read safeUnbox(viewModel.progress.getValue())
                ratingDataProgress = ViewDataBinding.safeUnbox(ratingDataProgressGet);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.RatingBarBindingAdapter.setRating(this.ratingBar, ratingDataProgress);
        }
        // Bit 2 is set only by invalidateAll, so the listener is attached on a full invalidation
        // and not on every value change.
        if ((dirtyFlags & 0x4L) != 0) {

            // The plain change listener is passed as null and only the inverse listener is
            // attached, so user edits flow into progress and no other callback runs.
            androidx.databinding.adapters.RatingBarBindingAdapter.setListeners(this.ratingBar, (RatingBar.OnRatingBarChangeListener)null, ratingBarandroidRatingAttrChanged);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // This assignment replaces any pending bits instead of OR-ing into them. Bit 2
                // alone still drives every branch of executeBindings.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
