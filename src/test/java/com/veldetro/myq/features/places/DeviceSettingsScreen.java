package com.veldetro.myq.features.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;

import org.robolectric.Robolectric;

/**
 * The home's ways to a device's screens: the kebab of its card (its settings) and the account
 * menu's Devices row (manage devices, with the hubs).
 */
public final class DeviceSettingsScreen {

    private DeviceSettingsScreen() {
    }

    /** Taps the kebab of the device's card on the home (paging to it) and opens the screen it starts. */
    public static <T extends Activity> T open(HomeTabsActivity home, String device, Class<T> screen) throws Exception {
        ViewPager pager = home.findViewById(R.id.view_pager);
        HomeScreen.await(device + "'s card", () -> {
            if (HomeScreen.find(pager, device) == null && pager.getAdapter() != null) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            }
            return HomeScreen.find(pager, device) != null
                    && HomeScreen.card(pager, device).findViewById(R.id.image_kebab).getVisibility() == View.VISIBLE;
        }, 15);
        HomeScreen.card(pager, device).findViewById(R.id.image_kebab).performClick();
        return start(home, screen);
    }

    /** Manage devices, from the account menu's Devices row: the hub's row, once listed. */
    public static View hubRow(HomeTabsActivity home, String hub) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_account);
        HomeScreen.await("the account's Devices row", () -> home.findViewById(R.id.layout_device_management) != null
                && home.findViewById(R.id.layout_device_management).getVisibility() == View.VISIBLE, 10);
        home.findViewById(R.id.layout_device_management).performClick();
        View root = home.getWindow().getDecorView();
        HomeScreen.await(hub + " listed", () -> HomeScreen.find(root, hub) != null, 10);
        View row = HomeScreen.find(root, hub);
        while (!"change_gw_name".equals(row.getTag())) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The screen the activity started last, set up. */
    public static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
        Intent started = HomeScreen.awaitStarted(from, screen);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The fragment shown under the tag, once its view exists. */
    public static Fragment shown(FragmentActivity activity, String tag) throws InterruptedException {
        return shown(activity, tag, 10);
    }

    /** The fragment shown under the tag, once its view exists within the seconds given. */
    public static Fragment shown(FragmentActivity activity, String tag, int seconds) throws InterruptedException {
        HomeScreen.await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, seconds);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
