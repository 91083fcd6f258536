/*
 * Shows the Amazon Key consent screen and, once the user accepts, runs an authorization request
 * for the current device. onCreate fills in the summary, the clickable links and the bullet lists,
 * reads the request parameters from intent extras, and watches the terms scroll view. The accept
 * button keeps its state in its tag: 2 means the terms have not been scrolled to the end, and 1
 * means they have and the button reads Allow. A click in state 1 sends the request through the
 * network client, whose callback opens the redirect URI with the returned code. Back, exit and
 * success all leave through returnToDeviceScreen.
 */
package com.veldetro.myq.features.amazonkey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.view.ClickableTextSpan;
import com.veldetro.myq.view.ClickableTextSpanParams;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.method.AmazonAuthorizationMethod;

public class AmazonKeyAuthActivity extends BaseActivity implements View.OnClickListener, AmazonAuthorizationMethod.Callback
{
    /**
     * Scroll view holding the terms; its scroll position decides when the accept button turns into
     * Allow.
     */
    private ScrollView termsScrollView;
    /**
     * Request parameters copied from intent extras in onCreate and passed unchanged to
     * authorizeAmazonKey; they stay null when the intent has no extras.
     */
    private String    responseType;
    private String    clientId;
    private String    redirectUri;
    private String    state;
    private String    scope;

    private void scrollToBottom()
    {
        // Runs via post from onClick, so the scroll happens on a later pass of the UI thread's
        // queue; reaching the bottom fires the scroll listener that enables the button.
        termsScrollView.fullScroll( View.FOCUS_DOWN );
    }

    private void enableAcceptButton( Button acceptButton )
    {
        // True once the content's bottom edge is inside the visible window. For example, with
        // content bottom 2000, view height 800 and scrollY 1200, 2000 <= 2000, so the button
        // switches to Allow. No shown code sets the tag back to 2, so once enabled it stays
        // enabled.
        if( termsScrollView.getChildAt( 0 ).getBottom() <= ( termsScrollView.getHeight() + termsScrollView.getScrollY() ) )
        {
            acceptButton.setText( R.string.Allow );
            acceptButton.setTag( 1 );
        }
    }

    private void openPrivacyNotice()
    {
        // Opens the external page in the app's web view screen, passing the address and a title as
        // extras.
        Intent intent = new Intent( this, WebViewFragmentActivity.class );
        intent.putExtra( "web_view_url", "https://www.amazon.com/gp/help/customer/display.html?nodeId=468496" );
        intent.putExtra( "web_view_title", getString( R.string.privacy_notice ) );
        startActivity( intent );
    }

    private void openAmazonKeyProgram()
    {
        Intent intent = new Intent( this, WebViewFragmentActivity.class );
        intent.putExtra( "web_view_url", "https://www.amazon.com/gp/help/customer/display.html?nodeId=201909000" );
        intent.putExtra( "web_view_title", getString( R.string.amazon_and_the_key_by_amazon_key_program ) );
        startActivity( intent );
    }

    private void openHelpPage()
    {
        HelpLinks.openLicenseAndTerms( this );
    }

    private void setBulletItemText( int containerViewId, int bulletTextId )
    {
        View bulletContainer = findViewById( containerViewId );
        // Looked up inside the container because every bullet row uses the same text_bullet_item
        // id, so a lookup on the whole activity could not tell the rows apart.
        TextView bulletView = bulletContainer.findViewById( R.id.text_bullet_item );
        bulletView.setText( getString( bulletTextId ) );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fragment_amazon_key_authorize );

        showActionBar( true );
        setCustomTitle( getString( R.string.authorize ) );
        setupActionBar();
        showHomeUpButton( false );

        Button acceptButton = ( Button ) findViewById( R.id.button_next );

        // Tag 2 marks the button as not yet enabled; onClick then only scrolls the terms instead
        // of authorizing.
        acceptButton.setTag( 2 );

        termsScrollView = ( ScrollView ) findViewById( R.id.amazon_terms_scrollview );


        // Summary at top of page
        TextView authTitle = findViewById( R.id.text_amazon_key_auth_title );
        // The confirmation text names the device returned by accountApi.getCurrentDevice().
        authTitle.setText( getString( R.string.amazonKeyByAmazonAuthConfirmation,
                                      ApiRegistry.accountApi.getCurrentDevice().getName() ) );
        TextView amazonTermsText = findViewById( R.id.amazon_terms );
        amazonTermsText.setText( getString( R.string.for_more_information_about_how_amazon ) );
        TextView infoText = findViewById( R.id.any_information );
        infoText.setText( getString( R.string.any_information_about_your_myq_account_or ) );

        // The span built from R.string.cgis_privacy_notice opens the license and terms help page
        // rather than the web view used by the other two links.
        ClickableTextSpan.makeClickableSpans( amazonTermsText,
                                              new ClickableTextSpanParams( getString( R.string.cgis_privacy_notice ),
                                                                           R.color.myq_blue,
                                                                           this::openHelpPage,
                                                                           true ) );
        // Two spans in the same text: one opens the Key program page and the other the privacy
        // notice page, each in WebViewFragmentActivity.
        ClickableTextSpan.makeClickableSpans( infoText,
                                              new ClickableTextSpanParams( getString( R.string.amazon_and_the_key_by_amazon_key_program ),
                                                                           R.color.myq_blue,
                                                                           this::openAmazonKeyProgram,
                                                                           true ),
                                              new ClickableTextSpanParams( getString( R.string.privacy_notice ),
                                                                           R.color.myq_blue,
                                                                           this::openPrivacyNotice,
                                                                           true ) );


        // Information-about-you bullet points
        setBulletItemText( R.id.information_about_you_email, R.string.amazon_auth_email_or_username );
        setBulletItemText( R.id.information_about_you_account_name, R.string.amazon_auth_account_holder );
        setBulletItemText( R.id.information_about_you_user_id, R.string.amazon_auth_user_id );
        setBulletItemText( R.id.ip_address, R.string.amazon_auth_ip );

        // Permission bullet points
        setBulletItemText( R.id.bullet_permission_name, R.string.amazon_auth_name );
        setBulletItemText( R.id.bullet_permission_device_type, R.string.amazon_auth_device_type );
        setBulletItemText( R.id.bullet_permission_door_or_look, R.string.amazon_auth_door_or_lock );
        setBulletItemText( R.id.bullet_permission_battery_level, R.string.amazon_auth_battery_level );
        setBulletItemText( R.id.bullet_permission_battery_online_offline,
                           R.string.amazon_auth_online_offline );
        setBulletItemText( R.id.bullet_permission_garage_opener,
                           R.string.amazon_auth_garage_door_opener );
        setBulletItemText( R.id.bullet_permission_gateway_online,
                           R.string.amazon_auth_gateway_goes_online );
        setBulletItemText( R.id.bullet_permission_door_sensor,
                           R.string.amazon_auth_door_sensor_battery );
        setBulletItemText( R.id.bullet_permission_user_unlink,
                           R.string.user_unlinks_from_app );
        setBulletItemText( R.id.bullet_permission_delete_account,
                           R.string.amazon_auth_user_deletes_Account );
        setBulletItemText( R.id.bullet_permission_key_added_account,
                           R.string.amazon_auth_key_eligible );
        setBulletItemText( R.id.bullet_permission_key_removed_from_account,
                           R.string.amazon_auth_key_eligible_device );
        setBulletItemText( R.id.bullet_permission_key_eligible_name,
                           R.string.amazon_auth_key_eligible_name );


        acceptButton.setOnClickListener( this );

        // The extras use the standard OAuth authorization-request names; without extras, all five
        // fields stay null.
        if( getIntent().getExtras() != null )
        {
            responseType = getIntent().getExtras().getString( "response_type" );
            clientId = getIntent().getExtras().getString( "client_id" );
            redirectUri = getIntent().getExtras().getString( "redirect_uri" );
            state = getIntent().getExtras().getString( "state" );
            scope = getIntent().getExtras().getString( "scope" );
        }

        // Each scroll of the terms checks again whether their end is visible, and may enable the
        // button.
        termsScrollView.getViewTreeObserver().addOnScrollChangedListener( () -> enableAcceptButton( acceptButton ) );
    }

    @Override
    public void onAuthorizationResult( boolean success, String errMessage, String code, String state )
    {
        // Only a success opens the redirect; a failure is just logged and the user stays on this
        // screen.
        if( success )
        {
            // The code and state from the callback are added as query parameters to the stored
            // redirect URI; the state parameter here shadows the field of the same name.
            Uri.Builder builder = Uri.parse( redirectUri ).buildUpon()
                                     .appendQueryParameter( "code", code )
                                     .appendQueryParameter( "state", state );

            Uri uri = builder.build();

            final Intent intent = new Intent();
            intent.setAction( Intent.ACTION_VIEW );
            intent.addCategory( Intent.CATEGORY_BROWSABLE );
            // Launched as a browsable view in a new task, so the redirect goes to whichever app
            // handles that URI.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setData( uri );

            // The device screen is requested and this activity finished before the redirect intent
            // is started.
            returnToDeviceScreen();
            AmazonKeyAuthActivity.this.startActivity( intent );
        }
        else
        {
            Logger.errorMessage( errMessage );
        }
    }

    private void returnToDeviceScreen()
    {
        // Every way out (back, the exit menu item and a successful authorization) goes through
        // here.
        showDeviceScreen();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not pop to the previous screen; it always returns to the device screen.
        returnToDeviceScreen();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_exit, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == R.id.exit )
        {
            returnToDeviceScreen();
            return true;
        }

        return false;
    }

    @Override
    public void onClick( View view )
    {
        // The tag holds an Integer set in onCreate or enableAcceptButton; the cast unboxes it.
        if( ( int ) view.getTag() == 1 )
        {
            // The callback is this activity, so the result arrives in onAuthorizationResult.
            MyQTools.getNetworkClient().authorizeAmazonKey( responseType,
                                                            clientId,
                                                            scope,
                                                            redirectUri,
                                                            state,
                                                            this );
        }
        else
        {
            // Until the terms have been read to the end, a tap scrolls them down instead of
            // authorizing.
            termsScrollView.post( this::scrollToBottom );
        }
    }

}
