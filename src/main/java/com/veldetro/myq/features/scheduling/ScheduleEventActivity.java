/*
 * Hosts the screen for creating or editing a schedule event. onCreate takes an optional serialized
 * event from the intent's "schedule" bundle, creates a blank one when none arrives, and shows
 * ScheduleEventFragment with a "new_schedule" flag. The activity holds the event and a list of
 * cloned copies, which fragments read through the getters, and it lists the devices a schedule may
 * target. Back presses go to the current fragment first, so it can consume them or ask before
 * leaving.
 */
package com.veldetro.myq.features.scheduling;

import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.model.Device;
import com.veldetro.myq.model.ScheduleEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScheduleEventActivity extends BaseActivity2 {
    private ScheduleEvent event;
    /**
     * Built in onCreate by calling clone() on each of the event's copies. It is a new list, so
     * adding or removing entries here leaves the event's own list unchanged.
     */
    private List<ScheduleEvent.EventCopy> eventCopies;

    public ScheduleEvent getEvent() {
        return event;
    }

    public List<ScheduleEvent.EventCopy> getEventCopies() {
        return eventCopies;
    }

    public List<Device> getAvailableDevices(){
        List<Device> devices = AppServices.getDeviceRepository().getDevices();
        // Hidden, unsupported, sensor and remote devices are skipped, and the rest keep their
        // repository order. An empty repository list gives an empty result.
        List<Device> available_devices = new ArrayList<>();
        for (Device device : devices) {
            if (device.isHidden() || device.isUnsupported() || device.isSensor() || device.isRemote())
                continue;
            available_devices.add(device);
        }
        return available_devices;
    }
    @Override
    public void onBackPressed() {
        boolean handled;
        // Only the two tags below get special handling. Any other tag falls through to the default
        // back behaviour.
        switch (getCurrentTag()) {
            case "device_states":
                // The device-states fragment must implement BackPressHandler. If it reports the
                // press as handled, the activity neither pops nor closes.
                handled = ((BackPressHandler) getCurrentFragment()).handleBackPress();
                if (handled) return;
                break;
            case "schedule_event":
                ScheduleEventFragment fragment = (ScheduleEventFragment) getCurrentFragment();
                // While the fragment says it cannot exit, a back press only opens its exit dialog
                // and the activity stays.
                if (!fragment.canExit()) {
                    fragment.showExitDialog();
                    return;
                }
                break;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getBundleExtra("schedule");
        if (arguments != null) {
            event = (ScheduleEvent) arguments.getSerializable("event");
        }

        ScheduleEventFragment fragment = new ScheduleEventFragment();
        Bundle fragment_arguments = new Bundle();
        // A missing bundle and a missing "event" entry both leave event null, which marks a new
        // schedule. A fresh ScheduleEvent then replaces null so the code below can use it.
        if (event == null) {
            fragment_arguments.putBoolean("new_schedule", true);
            setTitle(R.string.New_Schedule);
            event = new ScheduleEvent();
        } else {
            setTitle(R.string.Schedule);
            fragment_arguments.putBoolean("new_schedule", false);
        }

        // This runs after the null check, so a new event is covered as well.
        eventCopies = new ArrayList<>();
        for (ScheduleEvent.EventCopy copy : event.getCopies()) {
            eventCopies.add((ScheduleEvent.EventCopy)copy.clone());
        }

        fragment.setArguments(fragment_arguments);

        replaceFragment(fragment, "schedule_event");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setupViews();
    }
}
