package com.renriza.mobilesdk;

/**
 * What a server response offers its reader: the status code and the body as text.
 */
interface RenrizaServerResponse {

    String getResponse();

    int getResponseCode();
}
