/*
 * Abstract holder for the views of a contact-dealer scheduling screen. The constructor stores each
 * view once in a final field: two material buttons, a progress spinner, a DealerStickerView and a
 * title view. inflate fetches the default binding component and passes everything to
 * inflateWithComponent, which inflates the layout under the given parent and casts the result. No
 * data is bound here; subclasses only supply the view references.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentContactDealerToScheduleBinding extends ViewDataBinding {

    public final com.google.android.material.button.MaterialButton contactDealerToScheduleBtnContactLater;
    public final com.google.android.material.button.MaterialButton contactDealerToScheduleBtnFinish;
    public final android.widget.ProgressBar contactDealerToScheduleSpinner;
    public final com.veldetro.myq.view.DealerStickerView contactDealerToScheduleSticker;
    public final View titleView;

    /**
     * Subclasses must pass the views in this exact order: contact-later button, finish button,
     * spinner, sticker, then title. The parameter names differ from the field names they fill.
     */
    protected FragmentContactDealerToScheduleBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.button.MaterialButton contactLaterButton
        , com.google.android.material.button.MaterialButton finishButton
        , android.widget.ProgressBar spinner
        , com.veldetro.myq.view.DealerStickerView sticker
        , View titleView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.contactDealerToScheduleBtnContactLater = contactLaterButton;
        this.contactDealerToScheduleBtnFinish = finishButton;
        this.contactDealerToScheduleSpinner = spinner;
        this.contactDealerToScheduleSticker = sticker;
        this.titleView = titleView;
    }

    public static FragmentContactDealerToScheduleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentContactDealerToScheduleBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true the inflated views are added to root at once. With false, root
        // only supplies layout parameters and the caller adds the view later.
        return (FragmentContactDealerToScheduleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_contact_dealer_to_schedule, root, attachToRoot, component);
    }
}
