package com.veldetro.myq.features.multiuser.guest;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.multiuser.invitation.InviteSheet;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared devices on the Users tab's details of a user or pending invitation (InviteSheet.details), walked by taps. */
public final class GuestDetailsSheet {

    private GuestDetailsSheet() {
    }

    /**
     * Shared devices: ticks the devices of the names and no others, back to the details, Save;
     * returns once the sheet has closed.
     */
    public static void saveShared(HomeTabsActivity home, View sheet, String... names) throws InterruptedException {
        RecyclerView devices = devices(sheet);
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            View row = row(devices, i);
            String name = ((TextView) row.findViewById(R.id.device_card_txt_name)).getText().toString();
            if (((CompoundButton) row.findViewById(R.id.device_card_check)).isChecked() != Arrays.asList(names).contains(name)) {
                row.performClick();
            }
        }
        InviteSheet.tap(sheet, R.id.bottom_sheet_toolbar_img_back);
        InviteSheet.tap(sheet, R.id.guestDetailsBtnSave);
        HomeScreen.await("the sheet closed", () -> InviteSheet.shown(home) == null, 10);
    }

    /** The names of the devices that Shared devices shows ticked. */
    public static List<String> shared(View sheet) throws InterruptedException {
        RecyclerView devices = devices(sheet);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            View row = row(devices, i);
            if (((CompoundButton) row.findViewById(R.id.device_card_check)).isChecked()) {
                ticked.add(((TextView) row.findViewById(R.id.device_card_txt_name)).getText().toString());
            }
        }
        return ticked;
    }

    private static RecyclerView devices(View sheet) throws InterruptedException {
        InviteSheet.tap(sheet, R.id.guestDetailsLayoutSharedDevices);
        RecyclerView devices = sheet.findViewById(R.id.invite_select_device_recycler);
        HomeScreen.await("the devices listed", () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 1, 10);
        return devices;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
