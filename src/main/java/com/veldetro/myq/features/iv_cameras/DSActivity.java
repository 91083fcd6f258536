/*
 * Hosts the drop-activity screen for one device whose id arrives in the "Notification_DeviceId"
 * extra, and titles the window with that device's name in upper case. openChangeName swaps in the
 * rename screen after publishing the id to the shared device selection. Orientation changes and
 * restarts are passed to the drop fragment only while it is the current fragment.
 */
package com.veldetro.myq.features.iv_cameras;

import android.content.res.Configuration;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.features.places.devices.ChangeNameFragment;
import com.veldetro.myq.model.Device;

import java.util.Locale;

public class DSActivity extends BaseActivity2 {

    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppServices.isInitialized()) {
            finish();
        }

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("Notification_DeviceId");
        }

        DropActivityFragment dropActivityFragment = new DropActivityFragment();
        // The whole extras bundle, possibly null, becomes the fragment's arguments, so the
        // fragment sees the same keys, including the device id.
        dropActivityFragment.setArguments(bundle);
        this.addFragment(dropActivityFragment, "main_drop_activity");

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateTitle();
    }

    private void updateTitle() {
        // When the id is null or no device matches, the title is left as it was.
        if (Device.findById(deviceId) != null) {
            this.setTitle(Device.findById(deviceId).getName().toUpperCase(Locale.getDefault()));
        }
    }

    public void openChangeName() {
        AppServices.getDeviceSelection().setDeviceId(deviceId);
        this.replaceFragment( new ChangeNameFragment(), "change_name");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The name is read again after the back step, so returning from the rename screen shows
        // the name as it is now stored.
        updateTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!(getCurrentFragment() instanceof DropActivityFragment))
            return;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            ((DropActivityFragment) getCurrentFragment()).enterPortraitMode();

        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ((DropActivityFragment) getCurrentFragment()).enterLandscapeMode();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (getCurrentFragment() instanceof DropActivityFragment) {
            ((DropActivityFragment) getCurrentFragment()).refresh();
        }
    }
}
