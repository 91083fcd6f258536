package com.renriza.mobilesdk;

/**
 * Response listener of the requests sent to a camera during setup: it receives each response under
 * the tag its request was sent with.
 */
abstract class RenrizaHttpRequestListener implements HttpResponseListener {

    abstract void onRequestPerformed(String requestTag, RenrizaHttpResponse response);

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse httpResponse) {
        onRequestPerformed(requestKey, httpResponse);
    }
}
