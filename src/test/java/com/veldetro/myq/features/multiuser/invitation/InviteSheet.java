package com.veldetro.myq.features.multiuser.invitation;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

/** The Users tab's sheets (the invitation sequence, a user's details), opened and walked by taps. */
public final class InviteSheet {

    private InviteSheet() {
    }

    /** Taps the view and waits out the one-second guard of the next screen's buttons. */
    public static void tap(View root, int id) throws InterruptedException {
        View view = root.findViewById(id);
        assertNotNull("no view " + id + " in " + HomeScreen.texts(root), view);
        view.performClick();
        long end = System.currentTimeMillis() + 1200;
        HomeScreen.await("the tap", () -> System.currentTimeMillis() > end, 5);
    }

    /** Opens the Users tab and its + : the invitation sequence's sheet. */
    public static View open(HomeTabsActivity home) throws InterruptedException {
        tap(home.getWindow().getDecorView(), R.id.nav_guest);
        tap(home.getWindow().getDecorView(), R.id.guest_users_fab_add);
        View sheet = shown(home);
        assertNotNull("invite sequence shown", sheet);
        return sheet;
    }

    /** Opens the Users tab and the details of the user or invitation that the list shows by the name. */
    public static View details(HomeTabsActivity home, String name) throws InterruptedException {
        tap(home.getWindow().getDecorView(), R.id.nav_guest);
        HomeScreen.row(home.findViewById(R.id.guest_users_recycler), name).performClick();
        HomeScreen.await("the details of " + name,
                () -> shown(home) != null && shown(home).findViewById(R.id.guestDetailsBtnRemoveGuest) != null, 10);
        return shown(home);
    }

    /** The Users tab's sequence sheet (the invitation's, or a user's details from the list), null when none shows. */
    public static View shown(HomeTabsActivity home) {
        ScreenSequenceDialogFragment sequence = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            Fragment found = tab.getChildFragmentManager().findFragmentByTag("guests_sequence");
            if (found != null) sequence = (ScreenSequenceDialogFragment) found;
        }
        return sequence == null ? null : sequence.getView();
    }
}
