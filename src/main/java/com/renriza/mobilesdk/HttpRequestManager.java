/*
 * Builds HTTP requests for SDK API endpoints, sends them on background threads and hands each
 * result to an HttpResponseListener together with a caller id. The static call entry points each
 * create a short-lived instance that holds optional extra headers, and that instance runs one of
 * four pipelines. The first sends a JSON request with 401 retries and redirect handling
 * (sendRequestAsync to sendRequest to processHttpResponse). The others are a variant that also
 * allows plain HTTP (sendRequestAsynci), a multipart POST upload, and a request whose 200 body is
 * kept as raw bytes. Every HTTPS pipeline loads the platform's default X509 trust manager,
 * connects, and runs a certificate pin check before sending a body or reading a reply, reporting a
 * failed check as status 400. URLs are a base URL plus the path ApiDetails builds from the
 * arguments, and GET and DELETE requests carry a timestamp and the JSON data as query parameters.
 */
package com.renriza.mobilesdk;

import android.net.Uri;
import android.net.http.X509TrustManagerExtensions;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.URLUtil;

import com.sysalor.cxs.client.SslPinValidator;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.RestApi.API;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class HttpRequestManager {

	/**
	 * Used as the log tag and also passed to the pin validator in isPinned.
	 */
	private static final String TAG = HttpRequestManager.class.getSimpleName();
	private static final String HEADER_DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8";
	/**
	 * The boundary is appended to this, so the multipart Content-Type header reads
	 * multipart/form-data;boundary=*****.
	 */
	private static final String HEADER_MULTIPART_CONTENT_TYPE = "multipart/form-data;boundary=";
	static final String HEADER_NAME_RENRIZA_PARTNER_ID = "partnerId";
	static final String HEADER_NAME_RENRIZA_LOCALE = "RenrizaLocale";
	static final String HEADER_NAME_AUTHORIZATION = "Authorization";
	static final String HEADER_NAME_CONTENT_TYPE = "Content-Type";
	static final String HEADER_NAME_ANTI_CSRF = "AntiCSRF";
	static final String HEADER_NAME_RENRIZA_SESSION = "RenrizaSession";
	static final String HEADER_NAME_X_CORRELATION_ID = "X-Correlation-ID";
	/**
	 * Pieces of the multipart framing: each part opens with TWO_HYPHENS + BOUNDARY + LINE_END, and
	 * the body ends with TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END.
	 */
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * The same boundary appears in the Content-Type header and in the body, so the two must stay
	 * equal or the server cannot split the parts.
	 */
	private static final String BOUNDARY = "*****";

	/**
	 * Checked exception declared by the static entry points; as an inner, non-static class, an
	 * instance needs an enclosing HttpRequestManager.
	 */
	class RenrizaHttpRequestException extends Exception {

		private static final String DEFAULT_MSG = "An exception occurred in the Renriza HTTP request.";

		private static final long serialVersionUID = 3376357718815785869L;

		public RenrizaHttpRequestException() {
			super(DEFAULT_MSG);
		}

		public RenrizaHttpRequestException(String message) {
			super(message);
		}

	}

	/**
	 * Receives the redirect URL of a response; when a listener is set, the redirect is delivered
	 * here instead of to the HttpResponseListener.
	 */
	interface RedirectListener {
		void onRedirected(String url);
	}

	/**
	 * Extra headers applied after the standard ones, so an entry with the same name replaces the
	 * standard value; null or empty means none. Only the eight-argument callApi passes a
	 * caller-supplied map, and every other entry point passes null.
	 */
	private Map<String, String> mOptionalHeaders;
	/**
	 * Set only through setRedirectListener and read by sendRequestAsync and sendRequestAsynci when
	 * a response carries a redirect URL.
	 */
	private RedirectListener mRedirectListener;

	Set<String> validPins = new HashSet<>();

	/**
	 * Each static entry point builds a fresh instance, so the headers held here belong to a single
	 * request.
	 */
	HttpRequestManager(Map<String, String> optionalHeaders) {
		mOptionalHeaders = optionalHeaders;
	}

	/**
	 * Uses no server URL, no API token and no extra headers, and goes through the retrying
	 * sendRequest path.
	 */
	static void callApi(String id, API api, String[] args,
                        JsonObject data, HttpResponseListener listener) throws RenrizaHttpRequestException {
		callApi(id, null, null, api, args, data, null, listener);
	}

	/**
	 * Like the overload above but with an explicit server URL; a null serverUrl falls back to
	 * RestApi.getBaseUrl(null) inside getRequestUrl.
	 */
	static void callApi(String id, String serverUrl, RestApi.API api, String[] args,
                        JsonObject data, HttpResponseListener listener) throws RenrizaHttpRequestException {
		callApi(id, serverUrl, null, api, args,
				data, null, listener);
	}

	static void callApii(String id, String serverUrl, ApiDetails apiDetails, String[] args,
						 JsonObject data, HttpResponseListener listener) throws RenrizaHttpRequestException {
		Map<String, String> optionalHeaders = null ;
		new HttpRequestManager(optionalHeaders).sendRequestAsynci(id, serverUrl,
				apiDetails, args, data, listener, 0);
	}

	/**
	 * Same retrying HTTPS path as the API-based callApi, but takes ApiDetails directly; the first
	 * attempt is numbered 0.
	 */
	static void callApi(String id, String serverUrl, ApiDetails apiDetails, String[] args,
						JsonObject data, HttpResponseListener listener) throws RenrizaHttpRequestException {
		Map<String, String> optionalHeaders = null ;
		new HttpRequestManager(optionalHeaders).sendRequestAsync(id, serverUrl, null,
				apiDetails, args, data, listener, 0);
	}

	/**
	 * Multipart upload; multipartRequestAsync accepts only POST endpoints and takes its base URL
	 * from RestApi.getBaseUrl(api).
	 */
	static void callMultipartApi(String id, API api, String[] args,
								 MultipartFormData[] formData, HttpResponseListener listener) throws RenrizaHttpRequestException {
		Map<String, String> optionalHeaders = null ;
		new HttpRequestManager(optionalHeaders).multipartRequestAsync(id, api,
				args, formData, listener);
	}

	/**
	 * The listener receives a binary response holding raw bytes when the status is 200, and a text
	 * response otherwise.
	 */
	static void callApiBinaryResponse(String id, API api, String[] args,
									  JsonObject data, HttpResponseListener listener) throws RenrizaHttpRequestException {
		Map<String, String> optionalHeaders = null ;
		new HttpRequestManager(optionalHeaders).sendRequestAsyncBinaryResponse(id, api,
				args, data, listener);
	}

	/**
	 * Full entry point; a non-empty apiToken becomes the Authorization header in place of the
	 * session header.
	 */
	static void callApi(String id, String serverUrl, String apiToken,
								API api, String[] args, JsonObject data, Map<String, String> optionalHeaders,
                                HttpResponseListener listener) throws RenrizaHttpRequestException {
		new HttpRequestManager(optionalHeaders).sendRequestAsync(id, serverUrl, apiToken,
				api, args, data, listener);
	}

	/**
	 * Joins the API's base URL and the path ApiDetails builds from the arguments by plain
	 * concatenation, with no separator inserted. Returns null when no base URL is configured, and
	 * callers report that as status 0.
	 */
	private static String getRequestUrl(API api, String[] inputArguments) {
		String basePart = RestApi.getBaseUrl(api);
		if ((basePart == null) || basePart.equals("")) {
			return null;
		}

		String apiPart = api.getApiDetails().getApiPath(inputArguments);
		StringBuilder url = new StringBuilder(basePart)
				.append(apiPart);
		return url.toString();
	}

	/**
	 * Unlike the API overload, a given serverUrl wins and only a null one falls back to
	 * RestApi.getBaseUrl(null); an empty serverUrl is not replaced, so it yields null.
	 */
	private static String getRequestUrl(String serverUrl, ApiDetails apiDetails, String[] inputArguments) {
		String basePart = ( serverUrl == null) ? RestApi.getBaseUrl(null): serverUrl ;
		if ((basePart == null) || basePart.equals("")) {
			return null;
		}

		String apiPart = apiDetails.getApiPath(inputArguments);
		StringBuilder url = new StringBuilder(basePart)
				.append(apiPart);
		return url.toString();
	}

	/**
	 * Runs on its own thread. It resolves the URL, rejects non-POST endpoints with status 0,
	 * connects, checks the pin before and after the exchange, streams the parts, then reports the
	 * status and text body. An IOException is printed, and the listener still receives the status
	 * gathered so far.
	 */
	private void multipartRequestAsync(final String callerId, final API api,
									   final String[] inputArguments, final MultipartFormData[] formData,
                                       final HttpResponseListener listener) {
		new Thread(() -> {
			String urlString;
			if ((urlString = getRequestUrl(api, inputArguments)) == null) {
				if (listener != null) {
					listener.onResponseReceived(callerId, new RenrizaHttpResponse(0, null));
				}
				return;
			}
			// Only POST carries a multipart body here; any other method is reported as status 0
			// without connecting.
			ApiDetails.RequestMethod requestMethod = api.getApiDetails().getRequestMethod();
			if (requestMethod != ApiDetails.RequestMethod.POST) {
				if (listener != null) {
					listener.onResponseReceived(callerId, new RenrizaHttpResponse(0, null));
				}
				return;
			}
			// Stays 404 and is reported as such when an IOException occurs before getResponseCode
			// returns.
			int responseCode = 404;
            TrustManagerFactory tmf = null;
            try {
                // Initialising with a null KeyStore loads the platform's default trusted CAs; any
                // failure is swallowed and leaves tmf null.
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
            } catch (Exception e) {

            }
			StringBuilder responseHolder = new StringBuilder();
			HttpsURLConnection conn = null;
			try {
                X509TrustManager trustManager = null;
                if (tmf != null) {
                    TrustManager[] trustManagers = tmf.getTrustManagers();
                    if (trustManagers != null) {
                        // Takes the first X509TrustManager; the extensions wrapper built from it
                        // is what the pin validator receives.
                        for (TrustManager tm : trustManagers) {
                            if (tm instanceof X509TrustManager) {
                                trustManager = (X509TrustManager) tm;
                                break;
                            }
                        }
                    }
                }

                X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);
				// This boundary must match the one written into the body below.
				conn = prepareHttpsURLConnection(urlString, null, requestMethod, HEADER_MULTIPART_CONTENT_TYPE + BOUNDARY);
				conn.setDoOutput(true);
				// Connecting first completes the handshake, so the server certificate chain is
				// available and the pin can be checked before any form data is written.
				conn.connect();
				// A failed pin check is reported as a synthetic 400, and no form data is sent.
				if (!isPinned(trustManagerExt, conn)) {
					if (listener != null) {
						listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
					}
					return;
				}
				OutputStream os = conn.getOutputStream();
				DataOutputStream outputStream = new DataOutputStream(os);
				// Parts are written in array order; a null or empty array still sends the closing
				// delimiter, giving a body with no parts.
				if (formData != null && formData.length > 0) {
					for (MultipartFormData formDatum : formData) {
						switch (formDatum.getDataType()) {
							case Field:
								appendMultipartField(outputStream, formDatum.getFieldName(), formDatum.getFieldVale());
								break;
							case File:
								appendMultipartFile(os, outputStream, formDatum.getFieldName(), formDatum.getFieldFile());
								break;
						}
					}
				}
				// The two hyphens after the boundary mark the end of the multipart body.
				outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
				outputStream.flush();
				// Closing the stream ends the request body, and getResponseCode then waits for the
				// server's reply.
				outputStream.close();

				responseCode = conn.getResponseCode();
				// The chain is checked again after the reply arrives; a failure here replaces the
				// real status with 400 and drops the body.
				if (!isPinned(trustManagerExt, conn)) {
					if (listener != null) {
						listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
					}
					return;
				}
				InputStream is;
				String responseString;
                // Statuses of 400 and above are read from the error stream, which can be null when
                // the server sent no body, hence the null check below.
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    is = conn.getErrorStream();
                } else {
                    is = conn.getInputStream();
                }
                if (is != null) {
                    responseString = readIt(is);
                    responseHolder.append(responseString);
                    is.close();
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtils.println(TAG, " ; responseCode=" + responseCode + "; contentStr=" + responseHolder);

			// Sent even after an IOException, with whatever status and body were gathered; conn is
			// null if preparing the connection itself threw.
			RenrizaHttpResponse result = new RenrizaHttpResponse(responseCode, conn, responseHolder.toString());
            if (listener != null) {
                listener.onResponseReceived(callerId, result);
            }
		}).start();
	}

	/**
	 * Writes one text part, encoded as UTF-8. The writer is flushed but not closed, because
	 * closing it would close the shared request stream. A null fieldValue makes Writer.write throw
	 * NullPointerException.
	 */
	private void appendMultipartField(DataOutputStream outputStream, String fieldName, String fieldValue) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		writer.write(TWO_HYPHENS + BOUNDARY + LINE_END);
		writer.write("Content-Disposition: form-data; name=\"" + fieldName + "\"" + LINE_END);
		writer.write(LINE_END);
		writer.write(fieldValue);
		writer.write(LINE_END);
		writer.flush();
	}

	/**
	 * Writes one file part: headers through the DataOutputStream, the file's raw bytes straight to
	 * the underlying stream, then the line break that ends the part.
	 */
	private void appendMultipartFile(OutputStream outputStream, DataOutputStream dataOutputStream, String fieldName, File file) throws IOException {
		// writeBytes sends one byte per char and keeps only the low eight bits, so field and file
		// names go out in that form.
		dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
		dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + ";filename=\"" + file.getName() + "\"" + LINE_END);
		dataOutputStream.writeBytes(LINE_END);
		// Flushing here pushes the header bytes to the underlying stream before the file bytes
		// written directly to it, so the part stays in order.
		dataOutputStream.flush();

		try (FileInputStream fis = new FileInputStream(file)) {
			// Copies in 4096-byte chunks, so the file is never held in memory whole; a missing
			// file throws FileNotFoundException, which the caller's IOException catch handles.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = fis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
			outputStream.flush();
		}

		dataOutputStream.writeBytes(LINE_END);
		dataOutputStream.flush();
	}

	/**
	 * Plain-HTTP builder, used only by sendRequestAsynci for non-https URLs; it sends the session
	 * header whenever a session exists and has no API-token option.
	 */
	private HttpURLConnection prepareHttpURLConnection(String urlString, ApiDetails.RequestMethod requestMethod) throws IOException {
		return prepareHttpURLConnection(urlString, requestMethod, HEADER_DEFAULT_CONTENT_TYPE);
	}

	private HttpURLConnection prepareHttpURLConnection(String urlString, ApiDetails.RequestMethod requestMethod, String contentType) throws IOException {
		URL url = new URL(urlString);
		// FirebasePerfUrlConnection.instrument wraps the connection for Firebase Performance
		// Monitoring, and the cast still yields a standard connection type.
		HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		conn.setRequestMethod(requestMethod.name());

		String mPartnerId = SdkConfig.getPartnerId();
		String mLocale = SdkConfig.getLanguageId();
		conn.setRequestProperty(HEADER_NAME_RENRIZA_PARTNER_ID, mPartnerId);
		conn.setRequestProperty(HEADER_NAME_RENRIZA_LOCALE, mLocale);
		String mSessionId =  ServerManager.getSessionId();

		// Authorization is sent only when the session id is non-empty, as the session-header
		// constant, a space and the id.
		if (mSessionId != null && !mSessionId.equals("")) {
			conn.setRequestProperty(HEADER_NAME_AUTHORIZATION, HEADER_NAME_RENRIZA_SESSION + " " + mSessionId);
		}

		conn.setRequestProperty(HEADER_NAME_CONTENT_TYPE, contentType);
		conn.setRequestProperty(HEADER_NAME_ANTI_CSRF, "AntiCSRF");

		LogUtils.println(TAG, "request URL: " + urlString);
		// The session id is masked as *** in the log.
		LogUtils.println(TAG, "mPartnerId: " +  mPartnerId + ";   mLocale: " + mLocale + ";   mSessionId: " + (mSessionId == null ? null : "***"));
		LogUtils.println(TAG, "mOptionalHeaders is empty? " + (mOptionalHeaders == null || mOptionalHeaders.isEmpty()));
		// Optional headers are applied last, so setRequestProperty lets them replace any standard
		// header with the same name.
		if (mOptionalHeaders != null && !mOptionalHeaders.isEmpty()) {
			for (String key : mOptionalHeaders.keySet()) {
				conn.setRequestProperty(key, mOptionalHeaders.get(key));
			}
		}
		return conn;
	}

    /**
     * Uses the JSON content type and, through the next overload, this instance's optional headers.
     */
    private HttpsURLConnection prepareHttpsURLConnection(String urlString, String apiToken, ApiDetails.RequestMethod requestMethod) throws IOException {
        return prepareHttpsURLConnection(urlString, apiToken, requestMethod, HEADER_DEFAULT_CONTENT_TYPE);
    }

	private HttpsURLConnection prepareHttpsURLConnection(String urlString, String apiToken,
														 ApiDetails.RequestMethod requestMethod, String contentType) throws IOException {
		return prepareHttpsURLConnection(urlString, apiToken, requestMethod,
				contentType, mOptionalHeaders);
	}

	/**
	 * Static form used by sendRequest, which receives its headers as an argument rather than from
	 * an instance.
	 */
	private static HttpsURLConnection prepareHttpsURLConnection(String urlString, String apiToken,
																ApiDetails.RequestMethod requestMethod, Map<String, String> optionalHeaders) throws IOException {
		return prepareHttpsURLConnection(urlString, apiToken, requestMethod, HEADER_DEFAULT_CONTENT_TYPE, optionalHeaders);
	}

	/**
	 * Shared builder for every HTTPS request. The cast requires an https URL, and any other scheme
	 * throws ClassCastException, which the IOException handlers around the callers do not catch.
	 */
	private static HttpsURLConnection prepareHttpsURLConnection(String urlString, String apiToken,
														ApiDetails.RequestMethod requestMethod, String contentType, Map<String, String> optionalHeaders) throws IOException {

		URL url = new URL(urlString);
		HttpsURLConnection conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		conn.setRequestMethod(requestMethod.name());

		String mPartnerId = SdkConfig.getPartnerId();
		String mLocale = SdkConfig.getLanguageId();
		conn.setRequestProperty(HEADER_NAME_RENRIZA_PARTNER_ID, mPartnerId);
		conn.setRequestProperty(HEADER_NAME_RENRIZA_LOCALE, mLocale);

        LogUtils.println(TAG, "request URL: " + urlString);
        // A non-empty apiToken is sent verbatim as Authorization and the session id is not
        // consulted; otherwise the session header is used when a session exists.
        if (apiToken != null && (!apiToken.isEmpty())) {
			conn.setRequestProperty(HEADER_NAME_AUTHORIZATION, apiToken);
		} else {
            String mSessionId = ServerManager.getSessionId() ;
            if (mSessionId != null && !mSessionId.equals("")) {
                conn.setRequestProperty(HEADER_NAME_AUTHORIZATION, HEADER_NAME_RENRIZA_SESSION + " " + mSessionId);
            }
            LogUtils.println(TAG, "mPartnerId: " +  mPartnerId + ";   mLocale: " + mLocale + ";   mSessionId: " + (mSessionId == null ? null : "***"));
        }

		conn.setRequestProperty(HEADER_NAME_CONTENT_TYPE, contentType);
		conn.setRequestProperty(HEADER_NAME_ANTI_CSRF, "AntiCSRF");

		LogUtils.println(TAG, "mOptionalHeaders is empty? " + (optionalHeaders == null || optionalHeaders.isEmpty()));
		if (optionalHeaders != null && !optionalHeaders.isEmpty()) {
			for (String key : optionalHeaders.keySet()) {
				conn.setRequestProperty(key, optionalHeaders.get(key));
			}
		}
		return conn;
	}

	/**
	 * Last step of the retrying path. A null response, meaning no base URL, reaches the listener
	 * as null, and a redirect goes to the redirect listener when one is set. A 401 schedules
	 * another sendRequest after one second, and everything else goes to the listener.
	 */
	protected static void processHttpResponse(RenrizaHttpResponse httpResponse, String callerId, String serverUrl, String apiToken,
                                              ApiDetails apiDetails, String[] inputArguments, JsonObject data, Map<String, String> optionalHeaders,
											  HttpResponseListener listener, RedirectListener redirectListener) {
		if (httpResponse == null) {
			if (listener != null) {
				listener.onResponseReceived(callerId, null);
			}
			return;
		}
		String redirectUrl = httpResponse.getRedirectUrl();
		if (redirectUrl != null) {
			LogUtils.println(TAG, "redirectUrl = " + redirectUrl);
			if (redirectListener != null) {
				redirectListener.onRedirected(redirectUrl);
				return;
			}
		}
		// sendRequest builds each response with its attempt number and the retry passes attempt +
		// 1, so starting from 0, a server that always answers 401 sees seven requests (attempts 0
		// to 6), and only the last 401 reaches the listener.
		if (httpResponse.getResponseCode() == 401) {
			int attemptNumber = httpResponse.getWhichAttempt();
			if (attemptNumber < 6) {
				final int nextAttemptNumber = attemptNumber + 1;
				Runnable func = () -> {
					processHttpResponse(sendRequest(callerId, serverUrl, apiToken, apiDetails, inputArguments, data, optionalHeaders,
                                listener, nextAttemptNumber), callerId, serverUrl, apiToken, apiDetails, inputArguments, data,
                                optionalHeaders, listener, redirectListener);
				};
				// The retry runs on a fresh HandlerThread's looper. Both messages share the same
				// one-second delay and the retry is queued first, so it runs, synchronously,
				// before quitSafely stops the looper.
				HandlerThread thread = new HandlerThread("HttpRequestManager");
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				handler.postDelayed(func, 1000L);
				handler.postDelayed(thread::quitSafely, 1000L);
				return;
			}
		}
		if (listener != null) {
			listener.onResponseReceived(callerId, httpResponse);
			System.out.println("AAA - response = " + httpResponse.toString());
		}
	}

	/**
	 * Builds a hyphen-joined tag from the language, then the script and country when present;
	 * Locale returns empty strings for missing parts, so those are skipped. For example, language
	 * zh, script Hant and country TW give zh-Hant-TW, and a null locale gives en-US.
	 */
	static String queryParameterValueForLocale(Locale locale) {
		if (locale == null) {
			return "en-US";
		}
		StringBuilder builder = new StringBuilder()
				.append(locale.getLanguage());
		String script = locale.getScript();
		if (!script.isEmpty()) {
			builder.append("-")
					.append(script);
		}
		String country = locale.getCountry();
		if (!country.isEmpty()) {
			builder.append("-")
					.append(country);
		}
		return builder.toString();
	}


	/**
	 * Reads the whole stream one byte at a time until end of stream; closing the stream is left to
	 * the caller.
	 */
	private byte[] readBinary(InputStream stream) throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		int ch = 0;
		while ((ch = stream.read()) != -1) {
			ous.write(ch);
		}
		return ous.toByteArray();
	}

	/**
	 * Decodes as UTF-8 and joins the lines without their line breaks, so a body of the two lines a
	 * and b comes back as ab; the caller closes the stream.
	 */
	private static String readIt(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Synchronous request that runs on the calling thread. Returns null when no base URL is
	 * configured and a synthetic 400 when the pin check fails. Otherwise it returns the status,
	 * connection and text body tagged with the attempt number. An IOException is printed and
	 * leaves the status at 404 with an empty body.
	 */
	protected static RenrizaHttpResponse sendRequest(String callerId, String serverUrl, String apiToken,
                                                     ApiDetails apiDetails, String[] inputArguments, JsonObject data, Map<String, String> optionalHeaders,
                                                     HttpResponseListener listener, int attempt) {
		String urlString = getRequestUrl(serverUrl, apiDetails, inputArguments);
		StringBuilder sb;
		HttpsURLConnection conn = null;
		if (urlString == null) {
			return null;
		}
		sb = new StringBuilder(urlString);
		if (sb.length() == 0) {
			if (listener != null) {
				listener.onResponseReceived(callerId, new RenrizaHttpResponse(0, null));
			}
			return null;
		}
		ApiDetails.RequestMethod requestMethod = apiDetails.getRequestMethod();
		// GET and DELETE always get ?timestamp= first, so the base path must not already contain a
		// query string; data entries follow as &key=value, with values escaped by Uri.encode.
		if (requestMethod == ApiDetails.RequestMethod.GET || requestMethod == ApiDetails.RequestMethod.DELETE) {
			sb.append("?timestamp="
							+ System.currentTimeMillis());
			if (data != null && data.size() != 0) {
				// Data member elements are added to url as query parameters
				Set<Map.Entry<String, JsonElement>> dataSet = data.entrySet();
				for (Map.Entry<String, JsonElement> entry : dataSet) {
					String key = entry.getKey();
					// getAsString expects primitive values; a nested object throws instead of
					// being flattened, and that exception is not an IOException.
					String value = entry.getValue().getAsString();
					sb.append("&").append(key).append("=")
							.append(Uri.encode(value));
				}
			}
		}

		int responseCode = 404;
		StringBuilder responseString = new StringBuilder();
		 TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
		} catch (Exception e) {

		}
		try {
			X509TrustManager trustManager = null;
			if (tmf != null) {
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						trustManager = (X509TrustManager) tm;
						break;
					}
				}
			}

			X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);

			// Headers come from the argument, which lets the retry in processHttpResponse reuse
			// the same map.
			conn = prepareHttpsURLConnection(sb.toString(), apiToken, requestMethod, optionalHeaders) ;

			if (requestMethod == ApiDetails.RequestMethod.POST
					|| requestMethod == ApiDetails.RequestMethod.PUT) {
				conn.setDoOutput(true);
				conn.connect();
				// The pin is checked after connect and before any body is written.
				if (!isPinned(trustManagerExt, conn)) {
					return new RenrizaHttpResponse(400, conn);
				}
				// Only POST and PUT send a body, the JSON text of data; OutputStreamWriter uses
				// the default charset, which is UTF-8 on Android, and a null or empty object sends
				// no body.
				if (data != null && (data.size() != 0)) {
					OutputStreamWriter ops = new OutputStreamWriter(conn.getOutputStream());
					String dataStr = data.toString();
					LogUtils.println("requestBody: " + dataStr);
					ops.write(dataStr);
					ops.close();
				}
			} else {
				conn.connect();
				if (!isPinned(trustManagerExt, conn)) {
					return new RenrizaHttpResponse(400, conn);
				}
			}

			responseCode = conn.getResponseCode();
			InputStream is = null;
			String responseStr;
			// Statuses of 400 and above come from the error stream, which can be null when the
			// server sent no body.
			if (responseCode >= 400) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}
			if (is != null) {
				responseStr = readIt(is);
				responseString.append(responseStr);

				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		String contentStr = responseString.toString();
		LogUtils.println(TAG, "Request URL: " + sb + "; method=" + apiDetails.getRequestMethod().name() +"; " +
				"responseCode=" + responseCode +
				"; contentStr: ");
		// Log the content in chunks of at most 4000 characters
		int maxLen = 4000;
		// Splits the body into log chunks of 4000 characters. For a 9000-character body, count is
		// (8999 / 4000) + 1 = 3, printing 0–4000, 4000–8000 and 8000–9000. A body of 4000
		// characters or fewer, including an empty one, prints as one chunk.
		int count = 1;
		if (contentStr.length() > maxLen) {
			count = ((contentStr.length() - 1) / maxLen) + 1;
		}
		for (int c = 0; c < count; c++) {
			// The last chunk takes substring to the end, so currentEnd is never used beyond the
			// string's length.
			int currentEnd = maxLen * (c + 1) ;
			LogUtils.println( ( ( c + 1 ) == count) ?
							contentStr.substring(maxLen * c )  :
							contentStr.substring(maxLen * c, currentEnd )
					);
		}
		// The attempt number travels with the response, so processHttpResponse can decide whether
		// to retry.
		return new RenrizaHttpResponse(attempt, responseCode, conn, contentStr);
	}

	/**
	 * True only when checkCertificateChain returns without throwing; any exception of any type
	 * counts as a failed pin.
	 */
	private static boolean isPinned(X509TrustManagerExtensions extensions, HttpsURLConnection conn) {
		try {
			SslPinValidator.getInstance().checkCertificateChain(extensions, conn, TAG);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Starts a new thread per request; the response passes through processHttpResponse with this
	 * instance's headers and redirect listener, which also drives the 401 retries.
	 */
	private void sendRequestAsync(String callerId, String serverUrl, String apiToken,
			ApiDetails apiDetails, String[] inputArguments, JsonObject data,
			HttpResponseListener listener, int attempt) {
		new Thread(() -> {
			RenrizaHttpResponse response = sendRequest(callerId, serverUrl, apiToken,
					apiDetails, inputArguments, data, mOptionalHeaders, listener, attempt);
			processHttpResponse(response, callerId, serverUrl, apiToken,
					apiDetails, inputArguments, data, mOptionalHeaders, listener, mRedirectListener);
		}).start();
	}

	/**
	 * Starts the attempt count at 0.
	 */
	private void sendRequestAsync(String callerId, String serverUrl, String apiToken,
                                  API api, String[] inputArguments, JsonObject data,
                                  HttpResponseListener listener) {
		sendRequestAsync(callerId, serverUrl, apiToken, api, inputArguments, data, listener, 0);
	}

	/**
	 * Resolves the API to its ApiDetails, so the URL base then comes from serverUrl or
	 * RestApi.getBaseUrl(null), not from the API itself.
	 */
	private void sendRequestAsync(String callerId, String serverUrl, String apiToken,
                                  API api, String[] inputArguments, JsonObject data,
                                  HttpResponseListener listener, int attempt) {
		sendRequestAsync(callerId, serverUrl, apiToken,
				api.getApiDetails(), inputArguments, data, listener, attempt);
	}

	/**
	 * Same connect, pin-check and body rules as sendRequest, but without redirect handling or 401
	 * retries. A pin failure reports 400, and an IOException leaves response null, which the
	 * listener then receives.
	 */
	private void sendRequestAsyncBinaryResponse(final String callerId, final API api,
			final String[] inputArguments, final JsonObject data,
			final HttpResponseListener listener) {
		new Thread(() -> {
			String urlString;
			RenrizaHttpResponse response = null;
			if ((urlString = getRequestUrl(api, inputArguments)) == null) {
				if (listener != null) {
					listener.onResponseReceived(callerId, new RenrizaHttpResponse(0, null));
				}
				return;
			}
			StringBuilder sb = new StringBuilder(urlString);
			ApiDetails.RequestMethod requestMethod = api.getApiDetails().getRequestMethod();

			int responseCode;
			if (requestMethod == ApiDetails.RequestMethod.GET || requestMethod == ApiDetails.RequestMethod.DELETE) {
				sb.append("?timestamp="
						+ System.currentTimeMillis());
				if (data != null && data.size() != 0) {
					// Data member elements are added to url as query parameters
					Set<Map.Entry<String, JsonElement>> dataSet = data.entrySet();
					for (Map.Entry<String, JsonElement> entry : dataSet) {
						String key = entry.getKey();
						String value = entry.getValue().getAsString();
						// Values are appended as they are, so any character with special meaning
						// in a URL must already be escaped.
						sb.append("&").append(key).append("=")
								.append(value);
					}
				}
			}

            TrustManagerFactory tmf = null;
            try {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
            } catch (Exception e) {

            }
			try {
                X509TrustManager trustManager = null;
                TrustManager[] trustManagers = null;
                if (tmf != null) {
                    trustManagers = tmf.getTrustManagers();
                }

                if (trustManagers != null) {
                    for (TrustManager tm : trustManagers) {
                        if (tm instanceof X509TrustManager) {
                            trustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                }

                X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);

				HttpsURLConnection  conn = prepareHttpsURLConnection(sb.toString(), null, requestMethod);
				if (requestMethod == ApiDetails.RequestMethod.POST
						|| requestMethod == ApiDetails.RequestMethod.PUT) {
					conn.setDoOutput(true);
					conn.connect();
					if (!isPinned(trustManagerExt, conn)) {
						if (listener != null) {
							listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
						}
						return ;
					}
					if (data != null && (data.size() != 0)) {
						OutputStreamWriter ops = new OutputStreamWriter(
								conn.getOutputStream());
						String dataStr = data.toString();
						LogUtils.println("requestBody: "
								+ dataStr);
						ops.write(dataStr);
						ops.close();
					}
				} else {
					conn.connect();
					if (!isPinned(trustManagerExt, conn)) {
						if (listener != null) {
							listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
						}
						return ;
					}
				}

				InputStream is = null;
				responseCode = conn.getResponseCode();
				LogUtils.println(TAG, "responseCode=" + responseCode );
				// Only status 200 is kept as raw bytes. Statuses of 400 and above are read as
				// error text, empty when there is no error stream, and any other status, such as
				// 204, is read as text from the input stream.
				if (responseCode == 200) {
					is = conn.getInputStream();
					byte[] binary = readBinary(is);
					response = new RenrizaBinaryResponse(responseCode, conn, binary);
				} else if (responseCode >= 400){
					is = conn.getErrorStream();
					String contentStr = is != null ? readIt(is) : "";
					response = new RenrizaHttpResponse(responseCode, conn, contentStr);
				} else {
					is = conn.getInputStream();
					String contentStr = readIt(is);
					response = new RenrizaHttpResponse(responseCode , conn , contentStr);
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (listener != null) {
				listener.onResponseReceived(callerId, response);
			}
		}).start();
	}

    /**
     * Chooses HTTPS with pin checks or plain HTTP by the URL's scheme, and handles redirects and
     * 401 retries itself by calling itself again with the next attempt number. Headers come from
     * this instance, and no API token is sent.
     */
    private void sendRequestAsynci(String callerId, String serverUrl,
								   ApiDetails apiDetails, String[] inputArguments, JsonObject data,
								   HttpResponseListener listener, int attempt) {
        new Thread(() -> {
            String urlString;
            if ((urlString = getRequestUrl(serverUrl, apiDetails, inputArguments)) == null) {
                if (listener != null) {
                    listener.onResponseReceived(callerId, new RenrizaHttpResponse(0, null));
                }
                return;
            }
            StringBuilder sb = new StringBuilder(urlString);
            ApiDetails.RequestMethod requestMethod = apiDetails.getRequestMethod();

            if (requestMethod == ApiDetails.RequestMethod.GET || requestMethod == ApiDetails.RequestMethod.DELETE) {
                sb.append("?timestamp="
                        + System.currentTimeMillis());
                if (data != null && data.size() != 0) {
                    // Data member elements are added to url as query parameters
                    Set<Map.Entry<String, JsonElement>> dataSet = data.entrySet();
                    for (Map.Entry<String, JsonElement> entry : dataSet) {
                        String key = entry.getKey();
                        String value = entry.getValue().getAsString();
                        sb.append("&").append(key).append("=")
                                .append(value);
                    }
                }
            }

            int responseCode = 404;
			HttpsURLConnection conn = null;
            StringBuilder responseString = new StringBuilder();
			try {
				// Only https URLs go through the trust manager and pin checks; every other URL,
				// including http, takes the plain branch below.
				if (URLUtil.isHttpsUrl(sb.toString())) {
				    TrustManagerFactory tmf = null;
				    try {
                        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init((KeyStore) null);
                    } catch (Exception e) {

                    }
				    X509TrustManager trustManager = null;
				    if (tmf != null) {
                        TrustManager[] trustManagers = tmf.getTrustManagers();
                        if (trustManagers != null) {
                            for (TrustManager tm : trustManagers) {
                                if (tm instanceof X509TrustManager) {
                                    trustManager = (X509TrustManager) tm;
                                    break;
                                }
                            }
                        }
                    }

                    X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);

                    // The three-argument form applies this instance's optional headers and relies
                    // on the session header for Authorization.
                    conn = prepareHttpsURLConnection(sb.toString(), null, requestMethod);
					if (requestMethod == ApiDetails.RequestMethod.POST
							|| requestMethod == ApiDetails.RequestMethod.PUT) {
						conn.setDoOutput(true);
                        conn.connect();
						if (!isPinned(trustManagerExt, conn)) {
							if (listener != null) {
								listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
							}
							return;
						}
						if (data != null && (data.size() != 0)) {
							OutputStreamWriter ops = new OutputStreamWriter(
									conn.getOutputStream());
							String dataStr = data.toString();
							LogUtils.println("requestBody: "
									+ dataStr);
							ops.write(dataStr);
							ops.close();
						}
					} else {
						conn.connect();
                        if (!isPinned(trustManagerExt, conn)) {
                            if (listener != null) {
                                listener.onResponseReceived(callerId, new RenrizaHttpResponse(400, conn));
                            }
                            return;
                        }
                    }
					// A pin failure before this point has already reported 400 and returned, so
					// the status read here comes from a checked connection.
					responseCode = conn.getResponseCode();
					InputStream is = null;
					String responseStr;
                    if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        is = conn.getErrorStream();
                    } else {
                        is = conn.getInputStream();
                    }
                    if (is != null) {
                        responseStr = readIt(is);
                        responseString.append(responseStr);
                        is.close();
                    }
				} else {
					// Plain-HTTP branch: there is no trust manager or pin check, and conn stays
					// null, so the response built below carries no connection object.
					HttpURLConnection localConn = prepareHttpURLConnection(sb.toString(), requestMethod);
					if (requestMethod == ApiDetails.RequestMethod.POST
							|| requestMethod == ApiDetails.RequestMethod.PUT) {
						localConn.setDoOutput(true);
						// For POST and PUT, getOutputStream opens the connection; with no data
						// nothing is written, and getResponseCode then connects and sends the
						// request.
						if (data != null && (data.size() != 0)) {
							OutputStreamWriter ops = new OutputStreamWriter(
									localConn.getOutputStream());
							String dataStr = data.toString();
							LogUtils.println("requestBody: "
									+ dataStr);
							ops.write(dataStr);
							ops.close();
						}
					} else {
						localConn.connect();
					}
					responseCode = localConn.getResponseCode();
					InputStream is = null;
					String responseStr;
                    if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        is = localConn.getErrorStream();
                    } else {
                        is = localConn.getInputStream();
                    }
                    if (is != null) {
                        responseStr = readIt(is);
                        responseString.append(responseStr);
                        is.close();
                    }
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Also reached after an IOException, with the status still 404 and an empty body.
			String contentStr = responseString.toString();
			LogUtils.println(TAG, "Request URL: " + sb + "; method=" + apiDetails.getRequestMethod().name() + "; " +
                    "responseCode=" + responseCode +
                    "; contentStr: ");
			// Log the content in chunks of at most 4000 characters
			int maxLen = 4000;
			int count = 1;
			if (contentStr.length() > maxLen) {
				count = ((contentStr.length() - 1) / maxLen) + 1;
			}
			for (int c = 0; c < count; c++) {
				int currentEnd = maxLen * (c + 1) ;
				LogUtils.println( ( ( c + 1 ) == count) ?
								contentStr.substring(maxLen * c )  :
								contentStr.substring(maxLen * c, currentEnd )
						);
			}

            // Built with conn, which is null on the plain-HTTP branch or when preparing the HTTPS
            // connection threw.
            RenrizaHttpResponse response = new RenrizaHttpResponse(responseCode, conn, contentStr);
            String redirectUrl = response.getRedirectUrl();
            // A redirect goes only to the redirect listener when one is set; with none, the
            // response falls through to the 401 check and the normal listener.
            if (redirectUrl != null) {
                LogUtils.println(TAG, "redirectUrl = " + redirectUrl);
                if (mRedirectListener != null) {
                    mRedirectListener.onRedirected(redirectUrl);
                    return;
                }
            }
            // Attempts below 6 are retried after one second, so a request that keeps getting 401
            // is sent seven times, attempts 0 to 6, before the listener sees it.
            if (response.getResponseCode() == 401) {
                if (attempt < 6) {
                    final int nextAttemptNumber = attempt + 1;
                    Runnable func = () -> {
                        sendRequestAsynci(callerId, serverUrl,
                                apiDetails, inputArguments, data, listener, nextAttemptNumber);
                    };
                    // This runs on a plain worker thread, so the handler needs its own looper
                    HandlerThread thread = new HandlerThread("HttpRequestManager");
                    thread.start();
                    final Handler handler = new Handler(thread.getLooper());
                    // The retry is queued before quitSafely with the same delay, so it starts a
                    // new worker thread before the looper exits.
                    handler.postDelayed(func, 1000L);
                    handler.postDelayed(thread::quitSafely, 1000L);
                    return;
                }
            }
            if (listener != null) {
                listener.onResponseReceived(callerId, response);
            }
        }).start();

    }


    /**
     * Worker threads read this field when a response carries a redirect URL; with a null listener,
     * redirect responses go to the normal listener instead.
     */
    void setRedirectListener(RedirectListener redirectListener) {
		mRedirectListener = redirectListener;
	}
}
