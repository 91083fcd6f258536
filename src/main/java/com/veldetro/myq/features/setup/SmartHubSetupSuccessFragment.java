/*
 * Final screen after a smart hub is added. It reuses the base setup layout to show a check image,
 * a success message and a finish button. The finish tap logs the event and hands navigation to the
 * setup activity's home-or-safety-warning routing.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.android.liftmaster.myq.R;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class SmartHubSetupSuccessFragment extends SetupBaseFragment
{
    private final AnalyticsApi mAnalytics = ApiRegistry.analyticsApi;

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsScreen.SMARTHUB_SETUP_SUCCESS;
    }

    @Override
    public void onClick(View v)
    {
        // Only the finish button is handled, so this override replaces the base class's back-press
        // default.
        if (v.getId() == R.id.button_setup_next)
        {
            mAnalytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.FINISH_SETUP);
            getSetupActivity().navigateHomeOrSafetyWarning();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Setup title
        setActionBarVisible(true);
        setHomeUpButtonVisible(true);
        setCustomTitle(getString(R.string.DeviceAddedSuccessMessage));


        // Fills message, check image and Finish text; the secondary text is hidden because the
        // full helper receives a zero id for it.
        showStaticStepWithButton(view, R.string.you_are_all_set, R.drawable.check, R.string.Finish);
        Button button = view.findViewById(R.id.button_setup_next);
        button.setOnClickListener(this);

        return view;
    }

}
