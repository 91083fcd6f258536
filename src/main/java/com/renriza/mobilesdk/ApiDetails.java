/*
 * Pairs an HTTP request method with a path template that getApiPath fills through String.format.
 */
package com.renriza.mobilesdk;

class ApiDetails {

    enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private RequestMethod mRequestMethod;
    private String mApiPath;

    ApiDetails(RequestMethod requestMethod, String apiPath) {
        mRequestMethod = requestMethod;
        mApiPath = apiPath;
    }

    /**
     * Called with no arguments, args is an empty array rather than null, so the template still
     * goes through String.format.
     */
    String getApiPath(String... args) {
        if (args != null) {
            return String.format(mApiPath, args);
        } else {
            return mApiPath;
        }
    }

    RequestMethod getRequestMethod() {
        return mRequestMethod;
    }
}
