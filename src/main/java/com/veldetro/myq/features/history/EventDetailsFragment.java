/*
 * Shows one history event: the timestamp, device name and an image whose URL comes from the host
 * activity's intent extras, and lets the user share that image. onCreate reads the extras, and
 * onCreateView binds the views and then starts the Glide load. Only a successful load hides the
 * progress bar and reveals the share button. A tap on that button runs ShareImageTask, which
 * fetches the image as a File through Glide on a background thread. It then wraps the file in a
 * FileProvider content URI and offers it through an ACTION_SEND chooser.
 */
package com.veldetro.myq.features.history;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.veldetro.android.liftmaster.myq.R;

import com.veldetro.utility.helpers.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Fragment for displaying a history item's image.
 */
public class EventDetailsFragment extends Fragment
{
    /**
     * Assigned in onCreate and dereferenced in onCreateView.
     */
    private EventDetailsActivity activity;

    /**
     * Copied from the intent extras in onCreate; imageUrl is used both for display and for the
     * later share download.
     */
    private String imageUrl;
    private String message;
    private String timestamp;
    private String deviceName;

    /**
     * Bound in onCreateView; loadSnapshot and the Glide callback use them, so loadSnapshot must
     * run only after they are assigned.
     */
    private RelativeLayout snapshotLayout;
    private ImageView snapshotView;
    private ProgressBar progressBar;
    private ImageView shareButton;

    private void loadSnapshot()
    {
        Logger.infoObject(this, "Downloading image from url: " + imageUrl);

        snapshotLayout.setVisibility(View.VISIBLE);

        // requireNonNull throws if the fragment is no longer attached to an activity when the load
        // starts.
        RequestBuilder<Drawable> request = Glide.with(Objects.requireNonNull(getActivity()))
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));

        // The listener only reacts to the outcome; the image itself is still set into snapshotView
        // by Glide.
        request.listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                // Returning false leaves the failure to Glide's default handling of the target;
                // nothing here hides the progress bar or shows the share button, so sharing is
                // never offered for an image that did not load.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                Logger.debugObject(this, "Display downloaded image");

                progressBar.setVisibility(View.GONE);

                shareButton.setVisibility(View.VISIBLE);
                // The click listener is attached only once an image is ready, so the share task
                // always starts after the same URL has loaded at least once.
                shareButton.setOnClickListener(v -> new ShareImageTask(EventDetailsFragment.this).execute(imageUrl));

                // Returning false lets Glide still put the drawable into snapshotView; returning
                // true would mean the listener had handled it and the view would stay empty.
                return false;
            }
        });

        request.into(snapshotView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is EventDetailsActivity; any other host throws
        // ClassCastException here.
        activity = (EventDetailsActivity) getActivity();

        if (activity != null)
        {
            // The extras are read by key; a missing key leaves the field null.
            timestamp = activity.getIntent().getStringExtra("timestamp");
            message = activity.getIntent().getStringExtra("message");
            imageUrl = activity.getIntent().getStringExtra("image_url");
            deviceName = activity.getIntent().getStringExtra("device_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        // The fragment takes part in the options menu, and invalidateOptionsMenu below rebuilds
        // that menu for this screen.
        setHasOptionsMenu(true);

        activity.setTitle(R.string.EventDetails);
        activity.invalidateOptionsMenu();

        // Set the text values on the view
        ((TextView) view.findViewById(R.id.text_eventdetails_date_time)).setText(timestamp);
        ((TextView) view.findViewById(R.id.text_eventdetails_camera_name)).setText(deviceName);

        progressBar = view.findViewById(R.id.progress_eventdetails);

        snapshotView = view.findViewById(R.id.gif_eventdetails_snapshot);
        snapshotLayout = view.findViewById(R.id.layout_eventdetails);

        ImageView icon = view.findViewById(R.id.image_eventdetails_icon);
        shareButton = view.findViewById(R.id.image_eventdetails_share);

        // Called last, after every view field it touches has been found.
        loadSnapshot();

        return view;
    }

    /**
     * The gif is stored by the Glide cache manager and may not be found by other applications. This
     * FileProvider gives other applications access to the gif file.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ImageFileProvider extends FileProvider
    {
        /**
         * Every URI served by this provider reports the GIF MIME type, whatever file it points at.
         */
        @Override
        public String getType(@NonNull Uri uri)
        {
            return "image/gif";
        }
    }

    /**
     * Holds the fragment only weakly, so a running download does not keep a closed screen in
     * memory.
     */
    private static class ShareImageTask extends AsyncTask<String, Void, File>
    {
        private final WeakReference<EventDetailsFragment> fragmentRef;

        ShareImageTask(EventDetailsFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected File doInBackground(final String... params)
        {
            // Only the first parameter, the image URL, is used.
            String imageUrl = params[0];
            try
            {
                // Download the gif from the url
                RequestBuilder<File> r = Glide.with(fragmentRef.get()).asFile();
                r.load(imageUrl);
                // get() blocks this background thread until Glide hands back the file at its
                // original size; any exception, including an interrupted wait, is logged and
                // turned into a null result.
                return r.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            }
            catch (Exception ex)
            {
                Log.w("SHARE", "Sharing failed", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result)
        {
            // A null result means the download failed and was logged; the user gets no message and
            // no chooser. Nor is there one when the user left the screen during the download.
            EventDetailsFragment fragment = fragmentRef.get();
            // isAdded confirms the fragment is still attached, so getActivity and startActivity
            // below have an activity to work with.
            if (result != null && fragment != null && fragment.isAdded())
            {
                // Share the downloaded gif
                Uri uri = FileProvider.getUriForFile(
                        Objects.requireNonNull(fragmentRef.get().getActivity()),
                        "com.veldetro.android.liftmaster.myq.fileprovider",
                        result);

                shareImage(uri);
            }
        }

        private void shareImage(Uri uri)
        {
            // creating the sharing intent and adding the data and info to it
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/gif");

            // The event's message text goes along as the share subject.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fragmentRef.get().message);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // A null chooser title leaves the system's default title on the chooser.
            fragmentRef.get().startActivity(Intent.createChooser(shareIntent, null));
        }
    }
}
