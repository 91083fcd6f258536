package com.renriza.mobilesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.im.ServerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One page entry: a urlPattern that may hold {{authority}}, {{params}} and {{routeParams}} tokens,
 * plus the names of the query and route parameters it accepts.
 */
public class MobilePageUrl {

    private static final String ENCODED_USERNAME = "u";
    private static final String LOCALE = "locale";
    private static final String PARTNER_ID = "partnerId";
    private static final String APP_VERSION = "appVersion";
    private static final String USER_ID = "userId";
    private static final String USERNAME = "username";
    private static final String AUTHORITY = "{{authority}}";
    private static final String PARAMS = "{{params}}";
    private static final String ROUTE_PARAMS = "{{routeParams}}";

    @Expose
    @SerializedName("descr")
    private String descr;

    @Expose
    @SerializedName("params")
    private List<String> params;

    @Expose
    @SerializedName("routeParams")
    private List<String> routeParams;

    @Expose
    @SerializedName("urlPattern")
    private String urlPattern;

    public MobilePageUrl() {}

    public String getDescription() {
        return descr;
    }

    /**
     * Returns null when urlPattern is absent. Passed keys are kept only if this entry lists them
     * and their value is non-empty. Example: params ["locale","userId"], passed {"locale":"fr"},
     * current user id 42 and pattern "{{authority}}/x{{params}}" give host +
     * "/x?locale=fr&userId=42".
     */
    public String getMobilePageUrl(Map<String, String> params, Map<String, String> routeParams) {
        if (urlPattern == null) {
            return null;
        }

        // Get the authority.
        String authority = ServerManager.getWebsiteHost();

        String urlParams = "?";

        if (this.params != null) {
            // Only include the parameters supported by the api and that are in the passed in params.
            if (params != null) {
                // Pairs come out in the map's iteration order, which a HashMap leaves unspecified.
                for (String key : params.keySet()) {
                    // Only include parameters supported by the api.
                    if (this.params.contains(key)) {
                        String value = params.get(key);
                        // Only include parameters with values.
                        if (value != null && !value.isEmpty()) {
                            urlParams += key + "=" + encodeParam(value) + "&";
                        }
                    }
                }
            }

            // Add userId parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(USER_ID) && (params == null || !params.containsKey(USER_ID))) {
                RenrizaUser user = UsersManager.getInstance().getCurrentUser();
                if (user != null) {
                    String userId = user.getUserId();
                    // Only add the parameter if we have a userId.
                    if (userId != null && !userId.isEmpty()) {
                        urlParams += USER_ID + "=" + userId + "&";
                    }
                }
            }

            // Add username parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(USERNAME) && (params == null || !params.containsKey(USERNAME))) {
                RenrizaUser user = UsersManager.getInstance().getCurrentUser();
                if (user != null) {
                    String username = user.getUsername();
                    // Only add the parameter if we have a username.
                    if (username != null && !username.isEmpty()) {
                        urlParams += USERNAME + "=" + encodeParam(username) + "&";
                    }
                }
            }

            // Add encoded username parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(ENCODED_USERNAME) && (params == null || !params.containsKey(
                ENCODED_USERNAME))) {
                RenrizaUser user = UsersManager.getInstance().getCurrentUser();
                if (user != null) {
                    String username = user.getUsername();
                    // Only add the parameter if we have a username.
                    if (username != null && !username.isEmpty()) {
                        // Base 64 encode the user name and remove trailing newline if any.
                        try {
                            // Base64.DEFAULT ends its output with a newline, which is cut here.
                            // URL encoding then escapes the '+', '/' and '=' that Base64 can
                            // produce.
                            String encUsername =
                                Base64.encodeToString(username.getBytes("UTF-8"), Base64.DEFAULT);
                            int lastIndex = encUsername.length() - 1;
                            if (encUsername.endsWith("\n")) {
                                encUsername = encUsername.substring(0, lastIndex);
                            }

                            // URL encode the username.
                            encUsername = URLEncoder.encode(encUsername, "UTF-8");
                            urlParams += ENCODED_USERNAME + "=" + encUsername + "&";
                        }
                        catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Add locale parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(LOCALE)
                    && (params == null || !params.containsKey(LOCALE))) {
                // Uses the device default locale at call time.
                Locale locale = Locale.getDefault();
                String localeStr = HttpRequestManager.queryParameterValueForLocale(locale);
                urlParams += LOCALE + "=" + localeStr + "&";
            }

            // Add partnerId parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(PARTNER_ID)
                    && (params == null || !params.containsKey(PARTNER_ID))) {
                // Added whenever it is listed, with no empty check, unlike userId and username.
                String partnerId = SdkConfig.getPartnerId();
                urlParams += PARTNER_ID + "=" + partnerId + "&";
            }

            // Add appVersion parameter if needed, it is supported by the api and wasn't already in the params list.
            if (this.params.contains(APP_VERSION)
                    && (params == null || !params.containsKey(APP_VERSION))) {
                // No appVersion is added when the context, package manager or version name is
                // unavailable.
                Context context = SdkConfig.getAppContext();
                if (context != null) {
                    // Get Version name.
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        try {
                            PackageInfo packageInfo =
                                packageManager.getPackageInfo(context.getPackageName(), 0);
                            String versionName = packageInfo.versionName;
                            if (versionName != null && !versionName.isEmpty()) {
                                urlParams += APP_VERSION + "=" + versionName + "&";
                            }
                        }
                        catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Remove trailing '&' if any.
            if (urlParams.endsWith("&")) {
                int lastIndex = urlParams.length() - 1;
                urlParams = urlParams.substring(0, lastIndex);
            }
        }

        // If there are no params remove the '?'.
        int length = urlParams.length();
        // A bare "?" means no pair was added. The {{params}} token is then replaced by "".
        if (length <= 1) {
            urlParams = "";
        }

        // Route params follow the same rules as query params but get no automatic values. They
        // also start with '?'.
        String urlRouteParams = "?";
        // Fix any route params if needed.
        if (this.routeParams != null) {
            // Only include the route parameters supported by the api and that are in the passed in route params.
            if (routeParams != null) {
                for (String key : routeParams.keySet()) {
                    // Only include parameters supported by the api.
                    if (this.routeParams.contains(key)) {
                        String value = routeParams.get(key);
                        // Only include parameters with values.
                        if (value != null && !value.isEmpty()) {
                            urlRouteParams += key + "=" + encodeParam(value) + "&";
                        }
                    }
                }
            }

            // Remove trailing '&' if any.
            if (urlRouteParams.endsWith("&")) {
                int lastIndex = urlRouteParams.length() - 1;
                urlRouteParams = urlRouteParams.substring(0, lastIndex);
            }
        }

        // If there are no route params remove the '?'.
        length = urlRouteParams.length();
        if (length <= 1) {
            urlRouteParams = "";
        }

        // The MobilePageUrl can have tokens of the form "{{authority}}", "{{params}}" and
        // "{{routeParams}}" in its url pattern. These need to be replaced by real values before
        // returning a MobilePageUrl.
        String newUrl = urlPattern.replace(AUTHORITY, authority);
        newUrl = newUrl.replace(PARAMS, urlParams);
        newUrl = newUrl.replace(ROUTE_PARAMS, urlRouteParams);

        // Return url.
        return newUrl;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    public List<String> getParams() {
        return params;
    }

    public List<String> getRouteParams() {
        return routeParams;
    }

    /**
     * @return The urlPattern
     */
    public String getUrlPattern() {
        return urlPattern;
    }
}
