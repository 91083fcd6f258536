/*
 * Runs API requests on a pool of background threads. callApi resolves the API's ApiDetails and
 * queues one task per request. The task calls HttpRequestManager.sendRequest and passes the
 * result, with the original arguments and the redirect listener, to processHttpResponse. It can
 * then sleep to space out work on that thread. Requests return nothing to the caller; results
 * reach the HttpResponseListener through processHttpResponse.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpRequestExecutorService {

    private final ExecutorService executorService;
    private HttpRequestManager.RedirectListener redirectListener;
    /**
     * Pause in milliseconds that each task takes after processing its response; zero means no
     * pause.
     */
    private long sleepPeriod = 0;

    /**
     * With a single thread, queued requests run one at a time in submission order.
     */
    protected HttpRequestExecutorService() {
        this.executorService = Executors.newSingleThreadExecutor();
    }

    protected HttpRequestExecutorService(int count) {
        this.executorService = Executors.newFixedThreadPool(count);
    }

    /**
     * The sleep holds the worker thread, e.g. with count 1 and sleepPeriod 500, a queued request
     * starts at least 500 ms after the previous one finishes processing.
     */
    protected HttpRequestExecutorService(int count, long sleepPeriod) {
        this.executorService = Executors.newFixedThreadPool(count);
        this.sleepPeriod = sleepPeriod;
    }

    private void sendRequest(final String requestKey,
                             final String domain,
                             final String sessionId,
                             final ApiDetails apiDetails,
                             final String[] pathVariableArray,
                             final JsonObject jsonBody,
                             final Map<String, String> queryParams,
                             final HttpResponseListener responseListener,
                             final int iteration) {
        // The task runs on a pool thread, so processHttpResponse and any listener it invokes run
        // there rather than on the calling thread.
        executorService.execute(() -> {
            RenrizaHttpResponse httpResponse =
                    HttpRequestManager.sendRequest(
                            requestKey,
                            domain,
                            sessionId,
                            apiDetails,
                            pathVariableArray,
                            jsonBody,
                            queryParams,
                            responseListener,
                            0);
            HttpRequestManager.processHttpResponse(
                    httpResponse,
                    requestKey,
                    domain,
                    sessionId,
                    apiDetails,
                    pathVariableArray,
                    jsonBody,
                    queryParams,
                    responseListener,
                    redirectListener);
            if (sleepPeriod > 0) {
                try {
                    // If the thread is interrupted, the exception is printed and the thread's
                    // interrupt status stays cleared.
                    Thread.sleep(sleepPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void callApi(final String requestKey,
                           final String domain,
                           final String sessionId,
                           final RestApi.API api,
                           final String[] pathVariableArray,
                           final JsonObject jsonBody,
                           final Map<String, String> queryParams,
                           final HttpResponseListener responseListener) throws HttpRequestManager.RenrizaHttpRequestException {
        // callApi itself does not perform the network call; it resolves the API's details here and
        // returns once the task is queued.
        ApiDetails apiDetails = api.getApiDetails();
        sendRequest(requestKey, domain, sessionId, apiDetails, pathVariableArray, jsonBody, queryParams, responseListener, 0);
    }
}
