package com.veldetro.myq.features.partners;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import org.robolectric.Robolectric;

/** The home's Works-with tab and a partner's screens, walked by taps. */
public final class WorksWithTab {

    private WorksWithTab() {
    }

    /** Opens the Works-with tab and taps the partner's card: the partner's screen. */
    public static PartnerDetailActivity openPartner(HomeTabsActivity home, String name) throws Exception {
        BottomNavigationView tabs = home.findViewById(R.id.home_tabs_bottom_navigation);
        HomeScreen.await("the Works-with tab", () -> tabs.getMenu().findItem(R.id.nav_works_with).isVisible(), 10);
        tabs.setSelectedItemId(R.id.nav_works_with);
        View[] card = {null};
        HomeScreen.await("the " + name + " card", () -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            for (int i = 0; card[0] == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && HomeScreen.find(row.itemView, name) != null) {
                    card[0] = row.itemView.findViewById(R.id.partner_card);
                }
            }
            return card[0] != null;
        }, 10);
        card[0].performClick();
        return Robolectric.buildActivity(PartnerDetailActivity.class,
                HomeScreen.awaitStarted(home, PartnerDetailActivity.class)).setup().get();
    }

    /** The view of the screen shown with the tag, once shown (a button once it has its words). */
    public static <T extends View> T shown(PartnerDetailActivity activity, String tag, int id) throws InterruptedException {
        HomeScreen.await(tag, () -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(tag);
            View view = screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
            return view != null && view.isShown() && (!(view instanceof TextView) || ((TextView) view).length() > 0);
        }, 15);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }
}
