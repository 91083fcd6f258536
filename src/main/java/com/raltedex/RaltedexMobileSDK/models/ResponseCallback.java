/*
 * Callback base: subclasses override run, which RestClient calls after setting responseBody.
 */
package com.raltedex.RaltedexMobileSDK.models;

public class ResponseCallback<T extends BaseModel> implements Runnable {

    public T model;
    public String responseBody;

    public ResponseCallback() {
        this.model = null;
    }

    @Override
    public void run() {
    }
}
