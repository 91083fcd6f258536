/*
 * Base for services that run Retrofit calls asynchronously: the constructor has the shared
 * component fill the logger, Gson and benchmark fields, and subclasses then pass raw calls to
 * enqueueCall. That method logs, starts benchmark timing and enqueues. The response path wraps the
 * body into a GenericNetworkResponse of the requested class for onSuccess, while the failure path
 * hands the throwable to onError.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.di.FrameworkComponentHolder;
import com.veldetro.network.framework.network.GenericNetworkResponse;
import com.veldetro.network.framework.service.benchmark.CallBenchmark;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base class for API services.
 */
public class ApiService {

    /**
     * Taken from the runtime class, so logs name the concrete subclass rather than ApiService.
     */
    private String tag = this.getClass().getSimpleName();

    NetworkLogger logger;

    Gson gson;

    CallBenchmark benchmark;

    /**
     * FrameworkComponentHolder's component must be set before any service is built, because
     * injection supplies logger, gson and benchmark.
     */
    public ApiService() {
        FrameworkComponentHolder.INSTANCE.getComponent().injectApiService(this);
    }

    protected <T> void enqueueCall(Call<ResponseBody> call, final RequestCallback<T> callback, final Class<T> clazz, String message) {
        logger.logDebug(tag, "Make API call: " + message);
        benchmark.recordStart(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                benchmark.logResponse(call, response);
                logger.logVerbose(tag, "onResponse: " + response.toString());
                // The try also covers onSuccess itself, so an exception thrown inside the caller's
                // onSuccess reaches onError too, and one callback can see both.
                try {
                    callback.onSuccess(new GenericNetworkResponse<T>(response, clazz, gson, logger));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Passes null in place of a response, since the call failed before any HTTP reply
                // arrived.
                benchmark.logResponse(call, null);
                logger.logInfo(tag, "onFailure: " + t.getMessage());
                callback.onError(t);
            }
        });
    }

    protected static RequestBody jsonBody(String json) {
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
    }
}
