/*
 * Static client for the device's local setup HTTP API at DeviceWifiSetupConstants.HOST. Each
 * method builds an ApiDetails with a verb and path, and some build a JSON body by serializing with
 * Gson and then adding fields to the resulting tree. The request goes to
 * HttpRequestManager.callApii with a fresh key from generateKey(). The anonymous
 * RenrizaHttpRequestListener turns status 200 into a parsed success object and any other status
 * into an ErrorResponse plus that status. A null listener is accepted, and the result is then
 * dropped; problems found before sending, or a RenrizaHttpRequestException from callApii, are
 * reported with code 0.
 */
package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class DeviceWifiSetupManager extends RequestTracker implements DeviceNativeSetupManager {

    /**
     * Reports true only when the check endpoint answers 200 with a body that parses to a
     * DeviceSetupResponse whose isSuccess() is true. Any other status, an empty body or a request
     * exception all report false, so false does not separate "not on the device's network" from a
     * failure.
     */
    public static void checkIsConnectedToDevice( final ConnectedToDeviceCheckListener listener ) {
        try {
            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, new ApiDetails( ApiDetails.RequestMethod.GET, DeviceWifiSetupConstants.SETUP_API_CHECK ), null, null, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    // The request still runs without a listener; only its outcome is ignored.
                    if ( null == listener ) {
                        return;
                    }

                    boolean connectedToDevice = false;

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        // Gson returns null for a null JSON tree, and the null check below turns
                        // that case into false.
                        DeviceSetupResponse response = gson.fromJson( jsonResponse, DeviceSetupResponse.class );

                        if ( null != response ) {
                            connectedToDevice = response.isSuccess();
                        }
                    }

                    listener.onConnectedToDeviceCheckCompleted( connectedToDevice );
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            // Answers false directly so the listener still hears a result when callApii throws
            // instead of calling back.
            listener.onConnectedToDeviceCheckCompleted( false );
        }
    }

    /**
     * Validates the login and password through ParseUtils, then posts the value returned by
     * getValidatedUsername, not the raw login, together with the plain password to the owner login
     * endpoint. An invalid username and an invalid password produce the same loginFailed error
     * with code 0, so the caller cannot tell which one was rejected.
     */
    public static void ownerLogin( String login, String plainTextPassword, final OwnerLoginListener listener ) {
        String username;
        // The assignment inside the condition keeps the validated username, and the password is
        // checked only when that username is non-null.
        if ( null == ( username = ParseUtils.getValidatedUsername( login ) ) || !ParseUtils.isValidPassword( plainTextPassword ) ) {
            if ( null != listener ) {
                Error error = new Error();
                error.setCode( "loginFailed" );
                error.setField( "account" );
                error.setDescription( "Invalid username or password." );
                List<Error> errors = new ArrayList<>();
                errors.add( error );

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors( errors );

                listener.onOwnerLoginFailed( 0, errorResponse );
            }
        } else {
            try {
                ApiDetails apiDetails = new ApiDetails( ApiDetails.RequestMethod.POST, DeviceWifiSetupConstants.SETUP_API_OWNER_DO_LOGIN );
                Properties properties = new Properties();
                properties.setProperty( "username", username );
                // The username goes through a RenrizaUser so that the body has the JSON shape of a
                // serialized user.
                RenrizaUser session = new RenrizaUser( properties );

                Gson gson = GsonUtils.getGson();
                String jsonString = gson.toJson( session );
                // Serializing to a string and reparsing gives a mutable JsonObject. addProperty
                // then replaces any password key already present, so the plain-text argument is
                // the password that is sent.
                JsonObject requestBody = new JsonParser().parse( jsonString ).getAsJsonObject();
                requestBody.addProperty( "password", plainTextPassword );

                HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, apiDetails, null, requestBody, new RenrizaHttpRequestListener() {

                    @Override
                    public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                        if ( null == listener ) {
                            return;
                        }


                        int responseCode = res.getResponseCode();
                        if ( 200 == responseCode ) {
                            JsonObject jsonResponse = res.getJsonResponse();

                            Gson gson = GsonUtils.getGson();
                            DeviceSetupResponse response = gson.fromJson( jsonResponse, DeviceSetupResponse.class );
                            // A 200 with no body gives a null response, which is passed on
                            // unchanged.
                            listener.onOwnerLoginSucceeded( response );
                        } else {
                            JsonObject jsonError = res.getJsonResponse();

                            Gson gson = GsonUtils.getGson();
                            ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                            // Any status other than 200 counts as failure, and the status code is
                            // handed over so the listener can tell server errors apart.
                            listener.onOwnerLoginFailed( responseCode, errorResponse );
                        }
                    }
                } );
            } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
                e.printStackTrace();

                if ( null == listener ) {
                    return;
                }

                // Code 0 with a null ErrorResponse marks a request that could not be issued,
                // unlike the code-0 validation failure above, which carries an error.
                listener.onOwnerLoginFailed( 0, null );
            }
        }
    }

    /**
     * Checks, in this order, that the user is non-null, that its username validates, that its
     * password passes isValidPassword and that its email is an address. The first failing check
     * reports code 0 with one error on field account and returns without sending. The codes are
     * usernameEmpty for a null user, incorrectPassword for a bad password, and
     * cameraRegisterFailed for both a bad username and a bad email, so only the description tells
     * those two apart.
     */
    public static void ownerSignup( RenrizaUser user, final boolean newsletterSubscription, final Locale deviceLocale, final OwnerSignupListener listener ) {
        if ( null == user ) {
            if ( null != listener ) {
                Error error = new Error();
                error.setCode( "usernameEmpty" );
                error.setField( "account" );
                error.setDescription( "Username is empty." );
                List<Error> errors = new ArrayList<>();
                errors.add( error );

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors( errors );

                listener.onOwnerSignupFailed( 0, errorResponse );
            }
            return;
        }

        String username = null;
        if ( null == ( username = ParseUtils.getValidatedUsername( user.getUsername() ) ) ) {
            if ( null != listener ) {
                Error error = new Error();
                error.setCode( "cameraRegisterFailed" );
                error.setField( "account" );
                error.setDescription( "Username is invalid." );
                List<Error> errors = new ArrayList<>();
                errors.add( error );

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors( errors );

                listener.onOwnerSignupFailed( 0, errorResponse );
            }
            return;
        }

        String password = user.getPassword();
        if ( !ParseUtils.isValidPassword( password ) ) {
            if ( null != listener ) {
                Error error = new Error();
                error.setCode( "incorrectPassword" );
                error.setField( "account" );
                error.setDescription( "Password is invalid." );
                List<Error> errors = new ArrayList<>();
                errors.add( error );

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors( errors );

                listener.onOwnerSignupFailed( 0, errorResponse );
            }
            return;
        }

        String email = user.getEmail();
        if ( !ParseUtils.isEmailAddress( email ) ) {
            if ( null != listener ) {
                Error error = new Error();
                error.setCode( "cameraRegisterFailed" );
                error.setField( "account" );
                error.setDescription( "Email is invalid." );
                List<Error> errors = new ArrayList<>();
                errors.add( error );

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrors( errors );

                listener.onOwnerSignupFailed( 0, errorResponse );
            }
            return;
        }

        Properties properties = new Properties();
        properties.setProperty( "username", username );
        // Writes the validated username back into the caller's RenrizaUser before serializing, so
        // the passed object is changed even if the request later fails.
        user.updateWithProperties( properties );


        try {
            ApiDetails apiDetails = new ApiDetails( ApiDetails.RequestMethod.POST, DeviceWifiSetupConstants.SETUP_API_OWNER_DO_SIGNUP);

            Gson gson = GsonUtils.getGson();
            String jsonString = gson.toJson( user );
            JsonObject requestBody = new JsonParser().parse( jsonString ).getAsJsonObject();
            // As in ownerLogin, the password is added after serialization and overwrites any
            // password key in the user's JSON.
            requestBody.addProperty( "password", password );

            // emailLists always holds exactly one entry named basic, and newsletterSubscription
            // only sets its subscribed flag.
            List<EmailSubscription> emailSubscriptions = new ArrayList<>();
            EmailSubscription emailSubscription = new EmailSubscription();
            emailSubscription.setName( "basic" );
            emailSubscription.setSubscribed( newsletterSubscription );
            emailSubscriptions.add( emailSubscription );

            requestBody.add( "emailLists", gson.toJsonTree( emailSubscriptions ) );

            // locale is left out when deviceLocale is null; otherwise it is language_country. For
            // example, en with US gives en_US, and a locale with no country gives en_ because
            // getCountry returns an empty string.
            if ( null != deviceLocale ) {
                String locale = deviceLocale.getLanguage() + "_" + deviceLocale.getCountry();
                requestBody.addProperty( "locale",  locale );
            }

            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, apiDetails, null, requestBody, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        DeviceSetupResponse response = gson.fromJson( jsonResponse, DeviceSetupResponse.class );
                        listener.onOwnerSignupSucceeded( response );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onOwnerSignupFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onOwnerSignupFailed( 0, null );
        }
    }

    /**
     * GETs the device's setup info and hands the listener either the parsed DeviceSetupInfo or the
     * status code with an ErrorResponse.
     */
    public static void retrieveInfo( final InfoRetrievalListener listener ) {
        try {
            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, new ApiDetails( ApiDetails.RequestMethod.GET, DeviceWifiSetupConstants.SETUP_API_INFO ), null, null, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        DeviceSetupInfo deviceSetupInfo = gson.fromJson( jsonResponse, DeviceSetupInfo.class );

                        // A 200 with no body reaches the success callback with a null
                        // DeviceSetupInfo.
                        listener.onInfoRetrievalSucceeded( deviceSetupInfo );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onInfoRetrievalFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onInfoRetrievalFailed( 0, null );
        }
    }

	/**
	 * Follows the same flow as retrieveInfo against the settings path; updateSettings uses that
	 * same path with PUT.
	 */
	public static void retrieveSettings( final SettingsRetrievalListener listener ) {

        try {
            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, new ApiDetails( ApiDetails.RequestMethod.GET, DeviceWifiSetupConstants.SETUP_API_DEVICE_SETTINGS ), null, null, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        DeviceSettings deviceSetupSettings = gson.fromJson( jsonResponse, DeviceSettings.class );

                        listener.onSettingsRetrievalSucceeded( deviceSetupSettings );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onSettingsRetrievalFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onSettingsRetrievalFailed( 0, null );
        }
	}

	/**
	 * Reads both the networks the device can see and the SSID it is currently on from a single
	 * response, and passes both to the success callback.
	 */
	public static void retrieveVisibleWifi( final VisibleWifiRetrievalListener listener ) {

        try {
            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, new ApiDetails( ApiDetails.RequestMethod.GET, DeviceWifiSetupConstants.SETUP_API_DEVICE_VISIBLE_WIFI ), null, null, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        // Both values stay null unless the body has the matching key. A 200 with
                        // an empty body, or without list or current, therefore still succeeds,
                        // with nulls.
                        List<DeviceSetupVisibleWifi> visibleWifiList = null;
                        String currentSsid = null;

                        if ( null != jsonResponse ) {
                            // The TypeToken keeps the element type that ArrayList.class would lose
                            // to erasure, so Gson builds DeviceSetupVisibleWifi objects rather
                            // than generic maps.
                            Type visibleWifiType = new TypeToken<ArrayList<DeviceSetupVisibleWifi>>() {}.getType();

                            JsonElement jsonList = jsonResponse.get( "list" );
                            if ( null != jsonList ) {
                                visibleWifiList = GsonUtils.getGson().fromJson( jsonList, visibleWifiType );
                            }

                            JsonElement jsonCurrent = jsonResponse.get( "current" );
                            if ( null != jsonCurrent ) {
                                // get returns JsonNull, not null, for an explicit JSON null; Gson
                                // then decodes it to a null String as well.
                                currentSsid = GsonUtils.getGson().fromJson( jsonCurrent, String.class );
                            }
                        }

                        listener.onVisibleWifiRetrievalSucceeded( visibleWifiList, currentSsid );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onVisibleWifiRetrievalFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onVisibleWifiRetrievalFailed( 0, null );
        }
	}

	/**
	 * PUTs the given DeviceSettings to the settings path. settings must be non-null: Gson writes
	 * null as JSON null, and getAsJsonObject then throws IllegalStateException. The catch here
	 * does not take that exception, so the listener is never called.
	 */
	public static void updateSettings( DeviceSettings settings, final SettingsUpdateListener listener ) {

        try {
            ApiDetails apiDetails = new ApiDetails( ApiDetails.RequestMethod.PUT, DeviceWifiSetupConstants.SETUP_API_DEVICE_SETTINGS );

            Gson gson = GsonUtils.getGson();
            String jsonString = gson.toJson( settings );
            JsonObject requestBody = new JsonParser().parse( jsonString ).getAsJsonObject();

            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, apiDetails, null, requestBody, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        DeviceSetupResponse response = gson.fromJson( jsonResponse, DeviceSetupResponse.class );
                        listener.onSettingsUpdateSucceeded( response );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onSettingsUpdateFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onSettingsUpdateFailed( 0, null );
        }
	}

	/**
	 * PUTs the Wi-Fi settings to the Wi-Fi path and returns a DeviceSetupResponse to the listener
	 * on 200. The same non-null requirement on settings as in updateSettings applies.
	 */
	public static void updateWifi( DeviceSetupWifiSettings settings, final WifiSettingsUpdateListener listener ) {

        try {

            ApiDetails apiDetails = new ApiDetails( ApiDetails.RequestMethod.PUT, DeviceWifiSetupConstants.SETUP_API_DEVICE_WIFI );

            Gson gson = GsonUtils.getGson();
            String jsonString = gson.toJson( settings );
            JsonObject requestBody = new JsonParser().parse( jsonString ).getAsJsonObject();

            HttpRequestManager.callApii( generateKey(), DeviceWifiSetupConstants.HOST, apiDetails, null, requestBody, new RenrizaHttpRequestListener() {

                @Override
                public void onRequestPerformed( String requestTag, final RenrizaHttpResponse res ) {
                    if ( null == listener ) {
                        return;
                    }

                    int responseCode = res.getResponseCode();
                    if ( 200 == responseCode ) {
                        JsonObject jsonResponse = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        DeviceSetupResponse response = gson.fromJson( jsonResponse, DeviceSetupResponse.class );
                        listener.onWifiSettingsUpdateSucceeded( response );
                    } else {
                        JsonObject jsonError = res.getJsonResponse();

                        Gson gson = GsonUtils.getGson();
                        ErrorResponse errorResponse = gson.fromJson( jsonError, ErrorResponse.class );
                        listener.onWifiSettingsUpdateFailed( responseCode, errorResponse );
                    }
                }
            } );
        } catch ( HttpRequestManager.RenrizaHttpRequestException e ) {
            e.printStackTrace();

            if ( null == listener ) {
                return;
            }

            listener.onWifiSettingsUpdateFailed( 0, null );
        }
    }
}
