package com.veldetro.myq.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetro.myq.common.BaseActivity;

/**
 * Base of the older screens: a BaseActivity whose fragments are added under a tag.
 */
public class BaseActivity2 extends BaseActivity {

    /**
     * An empty container gets the fragment as its initial fragment; otherwise it is added over the
     * current one under the tag.
     */
    public void addFragment(@NonNull final Fragment fragment, @Nullable final String tag) {
        if (getCurrentFragment() == null) {
            setInitialFragment(fragment, tag);
        } else {
            changeFragment(fragment, tag);
        }
    }
}
