/*
 * Runs a three-page scheduling onboarding pager with dot progress, a next arrow and a dismiss
 * link. onCreate starts a display timer and logs the first screen. Each page change updates
 * screenIndex, the dots, the arrow and the shared description image, and logs a display event.
 * Dismiss and startScheduling both leave through finishOnboarding, which records the time, marks
 * onboarding shown, saves the session, stops the timer and finishes. The adapter keeps fragments
 * in step with the pager's pages so the page listener can reach each page by position.
 */
package com.veldetro.myq.features.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.s;
import android.support.v4.view.ViewPager;
import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountOptions;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.features.analytics.AnalyticsTracker;
import com.veldetro.myq.view.DotProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeatureOnboardingActivity extends BaseActivity2 {
    private ViewPager viewPager;
    /**
     * Indexed by page position. It holds null for a slot the adapter has reserved but not yet
     * filled.
     */
    private List<i> fragments;
    private ImageView nextButton;
    private ImageView descriptionImage;
    private DotProgressView dotProgress;
    /**
     * One-based number of the shown page, used in analytics names. It starts at 1 for the first
     * page.
     */
    private int screenIndex = 1;
    private float pageOffset = 0;

    private void trackScreenView(String status) {
        // For example, status "dismiss" on the second page gives "dismiss_screen_2".
        String trackingName = status + "_screen_" + screenIndex;
        AnalyticsTracker.getInstance().trackEvent("Scheduling_Onboarding", trackingName);
    }

    private void finishOnboarding() {
        AppServices.getSession().setLastOnboardingTime(System.currentTimeMillis());
        AppServices.getSession().markOnboardingShown();
        AppServices.getSession().save();

        // Pairs with the startTimer call in onCreate under the same names.
        AppServices.getTimingTracker().stopTimer("SchedulingSplash", "DisplayTime", null);

        FeatureOnboardingActivity.this.finish();
    }
    // The light promotion is only offered until the cutoff date
    private static boolean isPromotionActive() {
        Calendar cutoff = Calendar.getInstance();
        cutoff.set(2016, 10, 23, 23, 59);

        // With both promotion options off, the result is false whatever the time.
        if (!AccountOptions.instance.isPromotionEnabled() && !AccountOptions.instance.isPromotionPreviewEnabled())
            return false;

        long millis = System.currentTimeMillis();
        long cutoff_millis = cutoff.getTimeInMillis();

        // The cutoff minute itself still counts as active. The seconds and milliseconds of cutoff
        // keep the values from getInstance().
        return millis <= cutoff_millis;
    }

    public void startScheduling() {
        AnalyticsTracker.getInstance().trackEvent("Scheduling_Onboarding", "start_scheduling");
        Intent intent = new Intent(this, HomeTabsActivity.class);
        // CLEAR_TOP closes any activities above an existing HomeTabsActivity in the task, and the
        // extra names the requested fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "new_Schedule");
        if (isPromotionActive()) {
            intent.putExtra("light_promotion", true);
        }
        startActivity(intent);
        // Onboarding finishes right after the launch, so this screen does not stay beneath
        // HomeTabsActivity.
        finishOnboarding();
    }

    @Override
    public void onBackPressed() {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().d();
        setContentView(R.layout.feature_splash_screen);
        // The list must exist before the adapter is set, because the adapter fills it as pages are
        // created.
        fragments = new ArrayList<>();

        AppServices.getTimingTracker().startTimer("SchedulingSplash", "DisplayTime");

        trackScreenView("display");

        descriptionImage = (ImageView) findViewById(R.id.description);

        viewPager = (ViewPager) findViewById(R.id.pager);

        p pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a_(int position) {
                // Only a filled slot inside the list updates the UI. An empty or out-of-range
                // position flushes the timing tracker instead.
                if (position < fragments.size() && fragments.get(position) != null) {
                    screenIndex = position + 1;
                    dotProgress.setActiveDot(position);
                    trackScreenView("display");
                    // Position 2 is the last of the three pages, so the next arrow is hidden
                    // there.
                    nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                    ((OnboardingPageFragment) fragments.get(position)).showImage(descriptionImage);
                } else {
                    AppServices.getTimingTracker().flush();
                }
            }

            @Override
            public void b_(int state) {
            }
        });

        TextView dismissButton = (TextView) findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(v -> {
            trackScreenView("dismiss");
            finishOnboarding();
        });

        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(v -> {
            // Advances one page and stops at the last index, 2.
            if (viewPager.getCurrentItem() < 2)
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
        });

        LinearLayout dotProgressLayout = (LinearLayout) findViewById(R.id.layout_dot_progress);
        // The dot count follows the adapter's fixed count of 3.
        dotProgress = new DotProgressView(this, dotProgressLayout, pagerAdapter.getCount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragments != null)
            fragments.clear();
    }

    private class OnboardingPagerAdapter extends s {
        OnboardingPagerAdapter(android.support.v4.a.n fm) {
            super(fm);
        }

        @Override
        public i getItem(int position) {
            OnboardingPageFragment fragment = new OnboardingPageFragment();
            fragment.setPageIndex(position);
            // Appends when the position is new; otherwise it overwrites the fragment already
            // stored at that slot.
            if (position >= fragments.size()) {
                fragments.add(fragment);
            } else {
                fragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments skip getItem, so each instantiated page is stored here as well.
            while (fragments.size() <= position) {
                // Pads with null so that set() at this position cannot throw
                // IndexOutOfBoundsException.
                fragments.add(null);
            }
            Object fragment = super.instantiateItem(container, position);
            fragments.set(position, (i) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
