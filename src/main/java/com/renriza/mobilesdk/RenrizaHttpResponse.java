package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Simple HTTP response abstraction.  Provides read access to response code and body.
 * (Used by the SDK internally.)
 */
class RenrizaHttpResponse implements RenrizaServerResponse {
	// ======================================================================
	// Private - these are all private
	// ======================================================================
	private int		mWhichAttempt 	= 0;	// Attempt number for this request
	private JsonObject 		mResponseBody;
	private int 	mResponseCode;
	private String	urlString = null;

	// ======================================================================
	// Constructors - package accessible only
	// ======================================================================

	/**
	 * @param whichAttempt Attempt number for this request
	 * @param responseCode HTTP response code
	 * @param con Connection the response was read from
	 * @param responseBody As a String
	 */
	RenrizaHttpResponse(int whichAttempt, int responseCode, HttpsURLConnection con, String responseBody) {
		this.mWhichAttempt = whichAttempt;
		mResponseCode = responseCode;

		// The response code must be set before this call, because setResponseBody checks it to
		// decide whether an unparseable body becomes an error response.
		if (responseBody != null) {
			this.setResponseBody(responseBody);
		}
		if (con != null) {
			String actualUrl = getUrlString(con);
			if (actualUrl != null) {
				urlString = actualUrl;
			}
		}
	}

	/**
	 * @param responseCode HTTP response code
	 * @param con Connection the response was read from
	 * @param responseBody As a String
	 */
	RenrizaHttpResponse(int responseCode, HttpsURLConnection con, String responseBody) {
		mResponseCode = responseCode;

		if (responseBody != null) {
			this.setResponseBody(responseBody);
		}
		if (con != null) {
			String actualUrl = getUrlString(con);
			if (actualUrl != null) {
				urlString = actualUrl;
			}
		}
	}

	/**
	 * No body is parsed here, so getResponse and getRedirectUrl both return null for this
	 * response.
	 */
	RenrizaHttpResponse(int responseCode, HttpsURLConnection con) {
		mResponseCode = responseCode;

		if (con != null) {
			String actualUrl = getUrlString(con);
			if (actualUrl != null) {
				urlString = actualUrl;
			}
		}
	}

	/**
	 * Returns null when the connection has no URL or its text is empty, so the caller leaves
	 * urlString unchanged.
	 */
	private static String getUrlString(HttpsURLConnection con) {
		String actualUrl = null;
		URL url = con.getURL();
		if (url != null) {
			String urlStr = url.toString();
			if (!urlStr.isEmpty()) {
				actualUrl = urlStr;
			}
		}
		return actualUrl;
	}

	/**
	 * An empty string leaves the body null. A parse failure, or JSON that is not an object, is
	 * wrapped into an error response only for non-200 codes. On 200 the body stays null.
	 */
	private void setResponseBody(String str) {
		try {
			if (!str.equals("")) {
				JsonParser parser = new JsonParser();
				mResponseBody = parser.parse(str).getAsJsonObject();
			}
		}
		catch (Exception e) {
			// A non-JSON body of a failed request is wrapped into an error response
			if (mResponseCode != HttpURLConnection.HTTP_OK) {
				Error err = new Error();
				List<Error> errors = new ArrayList<>();
				ErrorResponse errorResponse = new ErrorResponse();

				err.setDescription(str);
				errors.add(err);
				errorResponse.setErrors(errors);
				mResponseBody = GsonUtils.getGson().toJsonTree(errorResponse).getAsJsonObject();
			}
		}
	}

	// ======================================================================
	// Package Methods - these are all package accessible and internal to the SDK
	// ======================================================================

	JsonObject getJsonResponse() {
		return mResponseBody;
	}

	/**
	 * The response returned by the server could have an optional "redirect" field containing a URL.
	 * This method verifies if that field is present, and if so, retrieves the URL's value.
	 * @return String URL, or null if absent
	 */
	String getRedirectUrl() {
		// A null body, a missing field or a non-string value all throw here and end as a null
		// return.
		try {
			String url = mResponseBody.get("redirect").getAsString();
			return url;
		}
		catch (Exception ignored) {}
		return null;
	}

	// ======================================================================
	// Public Methods
	// ======================================================================

	@Override
	public String getResponse() {
		// With no parsed body, toString throws and null is returned.
		try {
			return mResponseBody.toString();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Integer response code.
	 * 
	 * @return integer response code.
	 */
	@Override
	public int getResponseCode() {
		return mResponseCode;
	}

	public String getUrlString() {
		return urlString;
	}

	int getWhichAttempt() {
		return mWhichAttempt;
	}

	void setUrlString(String urlString) {
		this.urlString = urlString;
	}
}
