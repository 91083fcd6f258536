/*
 * Shows the lock direction setup screen. It inflates the layout, shows the action bar with a title
 * and an up button, and fills the instructions container with the lock direction instruction
 * strings and a bullet. Tapping next moves on to the lock name selection screen under the tag
 * "setup_lock_name_selector".
 */
package com.veldetro.myq.features.setup.lock;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import myq.sdk.common.misc.MyQUtils;

public class LockDirectionFragment extends SetupBaseFragment {
    @Override
    public void onClick(View view) {
        // Only the next button is handled; clicks from any other view do nothing.
        if (view.getId() == R.id.button_setup_next) {
            changeFragment2(new SelectLockNameFragment(), "setup_lock_name_selector");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.setup_lock_direction, container, false);

        setActionBarVisible(true);
        setTitleResource(R.string.lock_direction);
        setHomeUpButtonVisible(true);

        // The bullet resource is parsed as HTML and turned back into plain text, so markup or
        // entities in it reach populateRows as ordinary characters.
        MyQUtils.populateRows(content, R.id.lock_setup_instructions, inflater,
                getResources().getStringArray(R.array.string_array_lock_direction_instructions),
                Html.fromHtml(getString(R.string.bullet_point_dot)).toString());

        Button nextButton = (Button) content.findViewById(R.id.button_setup_next);
        nextButton.setOnClickListener(this);

        return content;
    }
}
