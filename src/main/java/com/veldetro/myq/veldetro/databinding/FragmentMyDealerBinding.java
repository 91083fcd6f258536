/*
 * Holds the dealer screen's widgets as final fields: an add-dealer button, a progress bar, a
 * content container, a scroll view, three text views, a dealer sticker view and an included banner
 * binding. A subclass constructor supplies every value. The included banner arrives as a binding
 * object rather than a view, so callers reach its views through that binding. The inflate
 * overloads delegate to the data binding runtime, which builds the concrete binding for the
 * layout.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentMyDealerBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final com.google.android.material.button.MaterialButton myDealerBtnAddNewDealer;

    @androidx.annotation.NonNull
    public final ProgressBar myDealerProgressBar;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout contentLayout;

    @androidx.annotation.NonNull
    public final ScrollView myDealerScrollableSection;

    @androidx.annotation.NonNull
    public final TextView myDealerTxtStartDeviceSetup;

    @androidx.annotation.NonNull
    public final TextView myDealerTxtLearnAboutMyqDiagnostics;

    @androidx.annotation.NonNull
    public final TextView myDealerTxtOtherPrograms;

    @androidx.annotation.NonNull
    public final com.veldetro.myq.view.DealerStickerView myDealerViewDealerSticker;

    /**
     * This is a nested binding for an included layout rather than a view. The concrete class keeps
     * it in step with this one for invalidation, execution and pending-binding checks.
     */
    @androidx.annotation.NonNull
    public final TwoPanelBinding myDealerViewTracedDealerBanner;

    /**
     * Fields are assigned by position regardless of parameter names: the seventh argument goes to
     * myDealerTxtLearnAboutMyqDiagnostics and the eighth to myDealerTxtOtherPrograms. Callers must
     * order arguments to match those fields.
     */
    protected FragmentMyDealerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.google.android.material.button.MaterialButton addDealerButton
            , ProgressBar progressBar
            , android.widget.LinearLayout contentLayout
            , ScrollView scrollView
            , TextView deviceSetupText
            , TextView otherProgramsText
            , TextView learnAboutDiagnosticsText
            , com.veldetro.myq.view.DealerStickerView dealerSticker
            , TwoPanelBinding tracedBanner
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.myDealerBtnAddNewDealer = addDealerButton;
        this.myDealerProgressBar = progressBar;
        this.contentLayout = contentLayout;
        this.myDealerScrollableSection = scrollView;
        this.myDealerTxtStartDeviceSetup = deviceSetupText;
        this.myDealerTxtLearnAboutMyqDiagnostics = otherProgramsText;
        this.myDealerTxtOtherPrograms = learnAboutDiagnosticsText;
        this.myDealerViewDealerSticker = dealerSticker;
        this.myDealerViewTracedDealerBanner = tracedBanner;
    }

    @androidx.annotation.NonNull
    public static FragmentMyDealerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FragmentMyDealerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // Inflates the dealer layout and returns the concrete binding the runtime picks for it,
        // typed as this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my_dealer, root, attachToRoot, component);
    }

}
