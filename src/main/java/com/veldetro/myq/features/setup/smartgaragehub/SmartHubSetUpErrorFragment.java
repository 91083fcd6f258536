/*
 * Shows the smart hub setup error screen, with three "here" links and a Try Again button. The
 * links open the unplug error screen, ask for location access, and start the reset walk-through
 * tagged sgh_reset_device. Try Again pops the back stack to the entry tagged
 * smart_hub_SetUp_Error. The location section is hidden when the host activity reports that
 * location service is already enabled.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.view.ClickableTextSpan;

import java.util.Objects;

public class SmartHubSetUpErrorFragment extends BaseHeaderFragment {

    /**
     * Set in onCreateView and used by requestLocationAccess for the enable flow and the package
     * name.
     */
    private BaseActivity locationService;

    private void showUnplugError() {
        if (getActivity() != null) {
            ((SessionActivity) getActivity()).changeFragment(new SmartHubUnplugErrorFragment(), "smart_hub_error_unplug");
        }
    }

    /**
     * When the system would show a rationale for both coarse and fine location, the activity's own
     * enable flow runs. Otherwise the app's details page in system settings opens in a new task,
     * so the user can grant access there.
     */
    private void requestLocationAccess() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationService.enableLocationService();
        } else {
            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", locationService.getPackageName(), null));
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppSettings);
        }
    }

    /**
     * Created without arguments, so the reset steps run with wifiSetup false and their last step
     * pops back to this screen's tag.
     */
    private void goToResetDevice() {
        ((SessionActivity) getActivity()).changeFragment(new SmartHubResetFragment(), "sgh_reset_device");
    }

    @Override
    public void onClick(View v) {
        popFragment2("smart_hub_SetUp_Error", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_smart_hub_set_up_error);
        locationService = getBaseActivity();
        locationService.setTitle(R.string.setup);

        // requireNonNull fails at once if the base class returned no view.
        TextView unplugTv = Objects.requireNonNull(view).findViewById(R.id.setup_text_here_one);
        TextView resetTv = view.findViewById(R.id.setup_text_here_two);
        TextView locationTv = view.findViewById(R.id.location_msg);
        LinearLayout linearLayout = view.findViewById(R.id.location_enable_layout);

        // The location layout stays visible unless location service is already on.
        if (locationService.isLocationServiceEnabled(false, false, 0, 0, null)) {
            linearLayout.setVisibility(View.GONE);
        }

        showRightButton(R.string.TryAgain);
        ClickableTextSpan.makeColoredLink(unplugTv, getString(R.string.here), R.color.app_secondary_color,
                () -> showUnplugError());
        ClickableTextSpan.makeColoredLink(locationTv, getString(R.string.here), R.color.app_secondary_color,
                () -> requestLocationAccess());
        ClickableTextSpan.makeColoredLink(resetTv, getString(R.string.here), R.color.app_secondary_color,
                () -> goToResetDevice());
        return view;
    }
}
