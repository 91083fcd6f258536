/*
 * Shows the startup welcome screen: a three-page tutorial pager with a dot indicator, a
 * door-compatibility help link and a Get Started button that opens SignUpSignInActivity. A Handler
 * moves the pager forward one page every PAUSE_DURATION ms until the last page, then returns to
 * the first. onStop cancels pending moves. Creating the screen also clears the saved welcome-tour
 * flag and saves the preferences.
 */
package com.veldetro.myq.features.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.view.PageIndicator;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.SdkSettings;

public class StartupWelcomeActivity extends BaseActivity
{
    // Duration in milliseconds to wait between sliding tutorial pages
    private static final long PAUSE_DURATION = 3000;

    /**
     * Created with the activity, so its posted runnables run on the main thread where the views
     * live.
     */
    private final Handler handler = new Handler();

    private TextView doorCompatibilityText;
    private PageIndicator dotIndicator;
    private ViewPager viewPager;
    /**
     * Posted first from onCreate. With three pages it moves 0 to 1 at 3 s and 1 to 2 at 6 s. At 9
     * s it goes back to page 0 and does not post again, so one cycle runs per posting.
     */
    private final Runnable autoScrollRunnable = () -> {
        if (viewPager.getCurrentItem() < 2)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            // Re-posts itself only while more pages remain; this chain is what onStop cancels.
            handler.postDelayed(this.autoScrollRunnable, PAUSE_DURATION);
        }
        else
        {
            dotIndicator.resetPageCount(3);
            viewPager.setCurrentItem(0);
        }
    };

    /**
     * The message resource is stored only for an auto log-in. createIntent(ctx, false, id) sets
     * force_auth to false and leaves the id out.
     */
    public static Intent createIntent(Context context, boolean autoLogIn, @Nullable Integer authMessageResId)
    {
        Intent intent = new Intent(context, StartupWelcomeActivity.class);
        intent.putExtra("force_auth", autoLogIn);
        // A null message id is skipped even when autoLogIn is true.
        if (autoLogIn && authMessageResId != null)
        {
            intent.putExtra("force_auth_message_resource_id", authMessageResId);
        }
        return intent;
    }

    private void onGetStartedClicked()
    {
        navigateToSignUpSignIn();
    }

    private void navigateToSignUpSignIn()
    {
        final Intent intent = new Intent(this, SignUpSignInActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showActionBar(false);

        setContentView(R.layout.startup_screen_main);
        setStatusBarColor(R.color.status_bar);

        /* Setup tutorial pager */
        viewPager = (ViewPager) findViewById(R.id.pager_startup_screen);
        StartupPagerAdapter adapter = new StartupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                // Only indices 0 to 2 select a dot, matching the three dots created from
                // adapter.getCount().
                if(i < 3) {
                    dotIndicator.selectDot(i);
                }
            }
        });

        LinearLayout iconRootLayout = findViewById(R.id.layout_startup_dot_progress);
        // The dot count comes from the adapter, so it matches getCount.
        dotIndicator = new PageIndicator(this, iconRootLayout, adapter.getCount());

        doorCompatibilityText = (TextView) findViewById(R.id.text_startup_door_compatibility);
        doorCompatibilityText.setOnClickListener(v -> {
            // Disabled on tap so repeated taps do not open the help link again; onResume enables
            // it when the user comes back.
            doorCompatibilityText.setEnabled(false);
            HelpLinks.openCompatibility(StartupWelcomeActivity.this);
        });
        if (SdkSettings.environment.isSBDCraftsman())
        {
            dotIndicator.setIcons(R.drawable.ic_dot_circle_craftsman, R.drawable.ic_dot_filled_small_white);
            dotIndicator.resetPageCount(3);
        }

        Button getStartedButton = (Button) findViewById(R.id.button_startup_get_started);
        getStartedButton.setOnClickListener(v -> onGetStartedClicked());

        // Initiate the auto scrolling tutorial
        handler.postDelayed(autoScrollRunnable, PAUSE_DURATION);

        // The false value is written, and save() is what persists it.
        MyQTools.getPreferenceHelper().setShowedWelcomeTour(false);
        MyQTools.getPreferenceHelper().save();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Undoes the disable done in the compatibility click listener.
        doorCompatibilityText.setEnabled(true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops pending auto-scroll posts so the runnable does not touch the pager while the
        // screen is not visible. Nothing in onStart or onResume posts it again.
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            setImmersiveMode();
        }
    }

    private class StartupPagerAdapter extends FragmentPagerAdapter
    {
        StartupPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            // There are three sliding tutorial pages
            return 3;
        }

        @Override
        public Fragment getItem(int i)
        {
            // FragmentPagerAdapter calls this only when it has no fragment for that position yet,
            // so each page gets its index once when it is created.
            WelcomePageFragment frag = new WelcomePageFragment();
            frag.setPageIndex(i);

            return frag;
        }
    }
}
