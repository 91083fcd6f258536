/*
 * Callback for a finished HTTP request, identified by the request key given when the request was
 * sent.
 */
package com.renriza.mobilesdk;

interface HttpResponseListener {
    void onResponseReceived(String requestKey, RenrizaHttpResponse httpResponse);
}
