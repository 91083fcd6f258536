/*
 * Shows one history item's details by placing a single EventDetailsFragment, tagged
 * "event_details", in this screen and offering an up arrow in the action bar when one exists.
 */
package com.veldetro.myq.features.history;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.base.BaseActivity2;

/**
 * Use to display the details of an individual item from the history
 */
public class EventDetailsActivity extends BaseActivity2
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.EventDetails);

        final Fragment fragment = new EventDetailsFragment();
        addFragment(fragment, "event_details");
        // The action bar can be absent, depending on the theme, so the up arrow is only enabled
        // when there is one.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
