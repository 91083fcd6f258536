/*
 * Decides when to show a rate-the-app dialog and records the user's answer in a SharedPreferences
 * file named after the package plus ".appirater". maybeShowRatingDialog compares the time since a
 * stored first-launch timestamp against three configured day intervals, then shows the dialog with
 * reminder count 1, 2 or 3; test mode skips these checks and uses count 4. One editor is created
 * per call and shared with the dialog's button handlers. Rate sets rateclicked and Feedback sets
 * dontshow, and either one stops all later prompts; Later marks reminder stages as done.
 */
package com.veldetro.myq.features.analytics;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.ApiRegistry;

/**
 * App Rater
 */
public class AppRater
{
    /**
     * Recipient of the feedback email intent.
     */
    private static final Uri    UNREACHABLE_EMAIL_ADDR  = Uri.fromParts( "mailto", "feedback@support.example", null );
    private static final String EMAIL_CHOOSER_PROMPT    = "Send email...";


    public static void maybeShowRatingDialog( Context context )
    {
        // When this resource flag is true, stored flags and intervals are ignored and the dialog
        // shows on every call.
        boolean appiratorTestMode = context.getResources().getBoolean( R.bool.appirator_test_mode );

        SharedPreferences prefsGet = context.getSharedPreferences( (context.getPackageName() + ".appirater"), 0 );

        // Outside test mode, a user who has rated or sent feedback is never prompted again.
        if( !appiratorTestMode
            && ( prefsGet.getBoolean( "dontshow", false ) || prefsGet.getBoolean( "rateclicked", false ) ) )
        {
            return;
        }

        SharedPreferences.Editor prefsPut = prefsGet.edit();

        if( appiratorTestMode )
        {
            // Count 4 matches none of the branches in onRateLaterClicked, so Later records nothing
            // in test mode.
            showRatingDialog( context, prefsPut, 4 );
            return;
        }
        else
        {
            long                  dateFirstLaunch     = prefsGet.getLong( "date_firstlaunch", 0 );
            final boolean         firstReminderSubmit = prefsGet.getBoolean( "first_reminder_pressed", false );
            final boolean         secondReminderSubmit = prefsGet.getBoolean( "second_reminder_pressed", false );
            final boolean         thirdReminderSubmit = prefsGet.getBoolean( "third_reminder_pressed", false );

            // 0 is the default for a missing key, so it marks a first run: the first-launch
            // tracker fires and the current time is stored as the start.
            if( dateFirstLaunch == 0 )
            {
                ApiRegistry.analyticsApi.getFirstLaunchTracker().onFirstLaunch();
                dateFirstLaunch = System.currentTimeMillis();
                prefsPut.putLong( "date_firstlaunch", dateFirstLaunch );
            }

            // Days times 86,400,000 ms. The cast to long comes first, so the product cannot
            // overflow int; for example, 30 days is 2,592,000,000 ms, which is past int's
            // 2,147,483,647.
            long thirdReviewInterval = (long)context.getResources().getInteger( R.integer.appirator_third_review_interval ) * ( 24 * 60 * 60 * 1000 );
            long secondReviewInterval = (long)context.getResources().getInteger( R.integer.appirator_second_review_interval ) * ( 24 * 60 * 60 * 1000 );
            long firstReviewInterval = (long)context.getResources().getInteger( R.integer.appirator_first_review_interval ) * ( 24 * 60 * 60 * 1000 );

            // The latest interval is checked first, so a user who skipped earlier reminders sees
            // only the latest one that is due, and the flags set by Later stop each stage from
            // repeating.
            if( System.currentTimeMillis() >= dateFirstLaunch + thirdReviewInterval
                && !thirdReminderSubmit )
            {
                showRatingDialog( context, prefsPut, 3 );
            }
            else if( System.currentTimeMillis() >= dateFirstLaunch + secondReviewInterval
                     && !secondReminderSubmit )
            {
                showRatingDialog( context, prefsPut, 2 );
            }
            else if( (System.currentTimeMillis() >= dateFirstLaunch + firstReviewInterval)
                     && !firstReminderSubmit )
            {
                showRatingDialog( context, prefsPut, 1 );
            }
        }

        // Saves the first-launch timestamp; the dialog handlers reuse this same editor and apply
        // again.
        prefsPut.apply();
    }

    private static void onRateClicked( Context context, SharedPreferences.Editor prefsPut, Dialog dialog, View view )
    {
        openMarketPage( context, prefsPut );
        dialog.dismiss();
    }

    private static void onRateLaterClicked( SharedPreferences.Editor prefsPut, int reminderCount, Dialog dialog, View view )
    {
        // Later on a stage also marks every earlier stage, so after stage 3 no dated reminder is
        // left.
        if( prefsPut != null )
        {
            if( reminderCount == 1 )
            {
                prefsPut.putBoolean( "first_reminder_pressed", true );
            }
            else if( reminderCount == 2 )
            {
                prefsPut.putBoolean( "first_reminder_pressed", true );
                prefsPut.putBoolean( "second_reminder_pressed", true );
            }
            else if( reminderCount == 3 )
            {
                prefsPut.putBoolean( "first_reminder_pressed", true );
                prefsPut.putBoolean( "second_reminder_pressed", true );
                prefsPut.putBoolean( "third_reminder_pressed", true );
            }

            prefsPut.apply();
        }

        dialog.dismiss();
    }

    private static void onFeedbackClicked( SharedPreferences.Editor prefsPut, Context context, Dialog dialog, View view )
    {
        if( prefsPut != null )
        {
            // dontshow is written before the mail chooser opens, so cancelling the chooser still
            // ends future prompts.
            prefsPut.putBoolean( "dontshow", true );
            prefsPut.apply();

            Intent intent = new Intent( Intent.ACTION_SENDTO, UNREACHABLE_EMAIL_ADDR );
            intent.putExtra( Intent.EXTRA_SUBJECT, context.getResources().getString( R.string.MyQReview ) );
            context.startActivity( Intent.createChooser( intent, EMAIL_CHOOSER_PROMPT ) );
        }

        dialog.dismiss();
    }

    private static void openMarketPage( Context context, SharedPreferences.Editor prefsPut )
    {
        try
        {
            String marketUrlTemplate = context.getString( R.string.appirator_market_url );
            // The package name is formatted into the store URL template from resources.
            String marketUrl = String.format( marketUrlTemplate, context.getPackageName() );

            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( marketUrl ) ) );

            if( prefsPut != null )
            {
                // rateclicked is set only after startActivity returns normally; if it throws, the
                // error is logged and the user can be prompted again.
                prefsPut.putBoolean( "rateclicked", true );
                prefsPut.apply();
            }
        }
        catch( Exception e )
        {
            Logger.errorTagged( context.getPackageName(), "Unable to start activity." );
        }
    }

    private static void showRatingDialog( Context context,
                                   SharedPreferences.Editor prefsPut,
                                   int reminderCount )
    {
        String appTitle = context.getApplicationInfo()
                                 .loadLabel( context.getPackageManager() )
                                 .toString();

        Dialog        dialog = new Dialog( context );
        LinearLayout  wrapper = ( LinearLayout ) View.inflate( context, R.layout.appirater, null );
        LinearLayout  headerBackground = wrapper.findViewById( R.id.layout_appirater_header );
        TextView      messageText = wrapper.findViewById( R.id.text_appirater_message );
        TextView      rateBtn     = wrapper.findViewById( R.id.text_appirater_rate );
        TextView      rateLaterBtn  = wrapper.findViewById( R.id.text_appirater_rate_later );
        TextView      feedbackBtn = wrapper.findViewById( R.id.text_appirater_feedback );
        String        message     = context.getString( R.string.app_review_message );

        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        headerBackground.setBackgroundColor( ContextCompat.getColor( context, R.color.brand_color ) );

        // Wrap the app name in bold HTML before inserting it into the message
        message = message.replace( "%s MyQ", "<b>%s</b>" );
        // The %s placeholder is still there after the replace, so the app label is inserted
        // whether or not the bold rewrite matched.
        message = String.format( message, appTitle );
        // Html.fromHtml renders the <b> tags as bold text.
        messageText.setText( Html.fromHtml( message ) );

        rateBtn.setOnClickListener( ( View view ) -> onRateClicked( context, prefsPut, dialog, view ) );

        rateLaterBtn.setOnClickListener( ( View view ) -> onRateLaterClicked( prefsPut, reminderCount, dialog, view ));

        feedbackBtn.setOnClickListener( ( View view ) -> onFeedbackClicked( prefsPut, context, dialog, view ));

        dialog.setContentView( wrapper );
        // Not cancelable, so the dialog closes only through one of its three buttons, each of
        // which dismisses it.
        dialog.setCancelable( false );
        dialog.show();
    }
}
