/*
 * Shows one Partner in an inflated layout: its logo, description, subscription state and the
 * single action button that fits its link state. onFinishInflate builds the widget holder, wires
 * every action button to the delegate and stores the holder as the view's tag. bind then records
 * the partner and refreshes all widgets from it, so it can only run after inflation has finished.
 * Clicks reach setDelegate's listener, so the delegate must be set before any button is tapped.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.model.Partner;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class PartnerView extends RelativeLayout {

    /**
     * Read by every helper and click lambda; set only by bind.
     */
    private Partner partner;

    private PartnerActionListener delegate;

    public PartnerView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    private void updateSubscriptionStatus(PartnerViewHolder holder) {
        // Disabled and given no click listener, the button only shows status text.
        holder.subscriptionStatusButton.setEnabled(false);
        // Hidden when the partner has no subscription info; otherwise green or red text depending
        // on whether the subscription is active.
        if(hasSubscription()) {
            holder.subscriptionStatusButton.setVisibility(VISIBLE);
            if (partner.isSubscriptionActive()) {
                holder.subscriptionStatusButton.setText(R.string.subscription_active);
                holder.subscriptionStatusButton.setTextColor(getResources().getColor(R.color.valid_green));
            } else {
                holder.subscriptionStatusButton.setText(R.string.subscription_not_activated);
                holder.subscriptionStatusButton.setTextColor(getResources().getColor(R.color.red));
            }
        }
        else {
            holder.subscriptionStatusButton.setVisibility(GONE);
        }
    }

    /**
     * All four buttons are hidden first, so a recycled view never keeps a button from an earlier
     * partner. The first matching case below wins, and if none matches no action button is shown.
     */
    private void updateActionButtons(PartnerViewHolder holder, boolean showLaunchButton) {
        holder.linkButton.setVisibility(GONE);
        holder.unlinkButton.setVisibility(GONE);
        holder.getAppButton.setVisibility(GONE);
        holder.launchButton.setVisibility(GONE);

        if (partner.isAlwaysLaunchable()) {
            holder.launchButton.setText(R.string.LaunchButton);
            holder.launchButton.setVisibility(VISIBLE);
        } else if (isLaunchable()) {
            // A linked partner that supports or requires linking gets only the unlink button.
            holder.unlinkButton.setVisibility(VISIBLE);
        } else if (isLinkable()) {
            holder.linkButton.setVisibility(VISIBLE);
        } else if (showLaunchButton) {
            top: {
                int resId = R.string.Link;
                if (!partner.isLinkRequired()) {
                    resId = R.string.LaunchButton;
                }
                holder.launchButton.setText(resId);
                holder.launchButton.setVisibility(VISIBLE);
            }
        } else if (hasLinkUrl()) {
            top: {
                int resId = R.string.Link;
                if (!partner.isLinkRequired()) {
                    resId = R.string.GetAppButton;
                }
                holder.getAppButton.setText(resId);
                holder.getAppButton.setVisibility(VISIBLE);
            }
        }
    }

    private void updateViews(boolean showLaunchButton) {
        // The holder comes from the tag set in onFinishInflate.
        PartnerViewHolder holder = (PartnerViewHolder) this.getTag();

        holder.logo.setClickable(false);
        // Each bind starts a new background download; the result is written to whatever logo view
        // is still reachable when it finishes.
        ImageDownloadTask task = new ImageDownloadTask(holder.logo);
        task.execute(new String[]{partner.getLogoUrl()});

        holder.premiumServiceText.setVisibility(hasSubscription() ? VISIBLE : GONE);
        holder.description.setText(partner.getDescription());

        updateSubscriptionStatus(holder);

        updateActionButtons(holder, showLaunchButton);

        // The subscribe and edit-subscription buttons are hidden on every bind, whatever the
        // partner's state.
        hideStatusViews(holder);
    }

    private boolean hasSubscription() {
        // Together the two checks are true exactly when the subscription info is non-empty.
        return isSubscriptionInactive() || isActive();
    }

    private void hideStatusViews(PartnerViewHolder holder) {
        holder.subscribeButton.setVisibility(GONE);
        holder.editSubscriptionButton.setVisibility(GONE);
    }

    private boolean isLaunchable() {
        return partner.isLinked() && (partner.isLinkSupported() || partner.isLinkRequired());
    }

    private boolean isLinkable() {
        return partner.isLinkSupported() && !partner.isLinked();
    }

    private boolean isActive() {
        return  !partner.getSubscriptionInfo().isEmpty() && partner.isSubscriptionActive();
    }

    private boolean isSubscriptionInactive() {
        return !partner.getSubscriptionInfo().isEmpty() && !partner.isSubscriptionActive();
    }

    private boolean hasLinkUrl() {
        return !TextUtils.isEmpty(partner.getAppUrl());
    }

    private void setOnClickListeners(PartnerViewHolder holder) {
        // Each lambda reads the partner field at click time, so one wiring serves every later
        // bind; a click before setDelegate would dereference a null delegate.
        holder.linkButton.setOnClickListener(v -> delegate.onLink(partner));
        holder.unlinkButton.setOnClickListener(v -> delegate.onUnlink(partner));
        holder.getAppButton.setOnClickListener(v -> delegate.onGetApp(partner));
        holder.launchButton.setOnClickListener(v -> delegate.onLaunch(partner));
        holder.subscribeButton.setOnClickListener(v -> delegate.onSubscribe(partner));
        holder.editSubscriptionButton.setOnClickListener(v -> delegate.onEditSubscription(partner));
    }

    public void bind(Partner partner, boolean showLaunchButton) {
        this.partner = partner;
        updateViews(showLaunchButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        PartnerViewHolder holder = new PartnerViewHolder(this);
        setOnClickListeners(holder);
        setTag(holder);
    }

    public void setDelegate(PartnerActionListener delegate) {
        this.delegate = delegate;
    }

    /*
     * UI Widget holder
     */
    private static class PartnerViewHolder {
        final TextView description;
        final ImageView logo;
        final Button linkButton;
        final Button unlinkButton;
        final Button launchButton;
        final Button getAppButton;
        final Button subscribeButton;
        final Button editSubscriptionButton;
        final TextView premiumServiceText;
        final Button subscriptionStatusButton;

        PartnerViewHolder(View view) {
            description = (TextView)view.findViewById(R.id.text_acctpartners_description);
            logo = (ImageView) view.findViewById(R.id.image_acctpartners_logo);
            linkButton = (Button) view.findViewById(R.id.button_acctpartners_link);
            unlinkButton = (Button) view.findViewById(R.id.button_acctpartners_unlink);
            launchButton = (Button) view.findViewById(R.id.button_acctpartners_launch);
            getAppButton = (Button) view.findViewById(R.id.button_acctpartners_getapp);
            subscribeButton = (Button) view.findViewById(R.id.button_acctpartners_subscribe);
            editSubscriptionButton = (Button) view.findViewById(R.id.button_acctpartners_edit_subscription);
            premiumServiceText = (TextView) view.findViewById(R.id.text_acctpartners_premiumservice);
            subscriptionStatusButton = (Button) view.findViewById(R.id.button_acctpartners_subscription_status);
        }
    }

    /*
     * Callbacks for the partner action buttons
     */
    public interface PartnerActionListener {
        void onLaunch(Partner partner);
        void onLink(Partner partner);
        void onGetApp(Partner partner);
        void onUnlink(Partner partner);
        void onEditSubscription(Partner partner);
        void onSubscribe(Partner partner);
    }

    // Loads the partner logo in the background and shows it if the view still exists
    private static class ImageDownloadTask extends AsyncTask {
        /**
         * A WeakReference does not keep the ImageView reachable, so a view dropped during the
         * download can still be collected.
         */
        private final WeakReference<ImageView> imageRef;

        ImageDownloadTask(ImageView view) {
            imageRef = new WeakReference<>(view);
        }

        /**
         * Only the first URL is used. Any exception is logged and null is returned, so the logo is
         * then cleared instead of keeping an old image.
         */
        protected Bitmap loadBitmap(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            return mIcon11;
        }

        protected void displayBitmap(Bitmap bitmap) {
            ImageView imageView = imageRef.get();
            // Skips the update when the view has already been collected.
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes the String array as the params array, so the cast recovers it.
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            displayBitmap((Bitmap) result);
        }
    }
}
