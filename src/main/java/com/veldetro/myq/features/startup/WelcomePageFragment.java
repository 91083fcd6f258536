package com.veldetro.myq.features.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;

/**
 * One page of the welcome tutorial; the page index picks its picture, title and message.
 */
public class WelcomePageFragment extends Fragment
{
    private static final int[] IMAGES = {
            R.drawable.welcome_page_control, R.drawable.welcome_page_share, R.drawable.welcome_page_alerts};
    private static final int[] TITLES = {
            R.string.welcome_page_control_title, R.string.welcome_page_share_title, R.string.welcome_page_alerts_title};
    private static final int[] MESSAGES = {
            R.string.welcome_page_control_message, R.string.welcome_page_share_message, R.string.welcome_page_alerts_message};

    /**
     * Kept in the arguments, so a page re-created by its pager shows the same content.
     */
    public void setPageIndex(int pageIndex)
    {
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.welcome_page, container, false);
        int index = getArguments() != null ? getArguments().getInt("page_index", 0) : 0;
        // An index past the last page shows the last one.
        index = Math.max(0, Math.min(index, IMAGES.length - 1));
        ((ImageView) view.findViewById(R.id.welcome_page_image)).setImageResource(IMAGES[index]);
        ((TextView) view.findViewById(R.id.welcome_page_title)).setText(TITLES[index]);
        ((TextView) view.findViewById(R.id.welcome_page_message)).setText(MESSAGES[index]);
        return view;
    }
}
