/*
 * Fills a fixed compatibility guide screen with formatted opener text and a list of other
 * compatible brands, then goes back when OK is tapped. onCreate caches the host activity.
 * onCreateView finds every text view before populateGuideText writes into them. onClick logs an
 * analytics event and then hands the tap to the activity's back handling. getAnalyticsScreen
 * returns one constant, so the reported screen never depends on arguments.
 */
package com.veldetro.myq.features.startup;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class CompatibilityGuideFragment extends BaseFragment implements View.OnClickListener {

    // UI variables
    private TextView headerText;
    private TextView genieText;
    private TextView linearText;
    private TextView overheadDoorText;
    private TextView stanleyText;
    private TextView waynaDaltonText;
    /**
     * Sized for exactly seven entries. populateGuideText indexes it by position in the
     * Compatible_Guide_Others_List string array, so that array may hold at most seven items or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    private final TextView[] othersTexts = new TextView[7];
    private Button okButton;
    private BaseActivity hostActivity;

    /**
     * Read from the registry once, when the fragment object is constructed, so onClick uses
     * whichever instance was registered at that moment.
     */
    private final AnalyticsApi analyticsApi = ApiRegistry.analyticsApi;

    // region Lifecycle Methods ------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a BaseActivity.
        // onClick relies on this field being set here, before any view exists.
        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCustomTitle(getString(R.string.Compatibility));

        // inflating compatibility layout
        View layout = inflater.inflate(R.layout.fragment_compatibility_guide, container, false);

        // find views
        headerText = layout.findViewById(R.id.text_compatible_guide_header);
        genieText = layout.findViewById(R.id.text_compatible_guide_genie_info);
        linearText = layout.findViewById(R.id.text_compatible_guide_linear_info);
        overheadDoorText = layout.findViewById(R.id.text_compatible_guide_overhead_door_info);
        stanleyText = layout.findViewById(R.id.text_compatible_guide_stanley_info);
        waynaDaltonText = layout.findViewById(R.id.text_compatible_guide_wayne_dalton_info);
        othersTexts[0] = layout.findViewById(R.id.text_compatible_guide_others_0);
        othersTexts[1] = layout.findViewById(R.id.text_compatible_guide_others_1);
        othersTexts[2] = layout.findViewById(R.id.text_compatible_guide_others_2);
        othersTexts[3] = layout.findViewById(R.id.text_compatible_guide_others_3);
        othersTexts[4] = layout.findViewById(R.id.text_compatible_guide_others_4);
        othersTexts[5] = layout.findViewById(R.id.text_compatible_guide_others_5);
        othersTexts[6] = layout.findViewById(R.id.text_compatible_guide_others_6);

        // Must run after all the findViewById calls above, because it writes into every one of
        // those fields.
        populateGuideText();

        okButton = (Button) layout.findViewById(R.id.button_compatible_guide_ok);
        okButton.setOnClickListener(this);

        return layout;
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_COMPATIBILITY_LIST;
    }
    // endregion -----------------------------------------------------------------------------------

    // region Helper method ---------------------------------------------------------------------
    private void populateGuideText() {
        Resources resources = getResources();

        headerText.setText(getString(R.string.Compatible_Guide_Openers_Header, getString(R.string.MyQ_Smart_Garage)));

        // Genie and overhead door share one format string that takes two arguments. Each passes
        // its own product word twice, for example Intellicode filling both placeholders here.
        genieText.setText(
                getString(R.string.Compatible_Guide_Genie_Overhead_Door_Info, getString(R.string.Intellicode), getString(R.string.Intellicode))
        );

        linearText.setText(
                getString(R.string.Compatible_Guide_Linear_Info, getString(R.string.Megacode))
        );

        overheadDoorText.setText(
                getString(R.string.Compatible_Guide_Genie_Overhead_Door_Info, getString(R.string.CodeDodger), getString(R.string.CodeDodger))
        );

        stanleyText.setText(
                getString(R.string.Compatible_Guide_Stanley_Info, getString(R.string.SecureCode))
        );

        waynaDaltonText.setText(
                getString(R.string.Compatible_Guide_Wayne_Dalton_Info,
                        getString(R.string.Classic_Drive),
                        getString(R.string.DoorMaster),
                        getString(R.string.IDrive),
                        getString(R.string.ProDrive),
                        getString(R.string.Quantum))
        );

        String[] othersList = resources.getStringArray(R.array.Compatible_Guide_Others_List);
        // The loop is bounded by the resource array length, not by othersTexts.length. With fewer
        // than seven strings, the remaining views keep the text set in the layout.
        for (int i = 0; i < othersList.length; i++) {
            othersTexts[i].setText(othersList[i]);
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region OnClickListener --------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (v == okButton) {

            // The event is logged first, and then the activity's back handling is invoked just as
            // a system Back press would be.
            analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.OK);
            hostActivity.onBackPressed();
        }
    }
    // endregion -----------------------------------------------------------------------------------
}
