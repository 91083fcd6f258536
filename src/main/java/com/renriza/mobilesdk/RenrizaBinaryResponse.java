/*
 * Holds an HTTP response whose body is raw bytes: getResponse always returns null here, and the
 * bytes are read through getBinaryResponse.
 */
package com.renriza.mobilesdk;

import javax.net.ssl.HttpsURLConnection;

class RenrizaBinaryResponse extends RenrizaHttpResponse {
    private byte[] mBinaryResponse;

    /**
     * Leaves the bytes null until setBinaryResponse is called.
     */
    public RenrizaBinaryResponse(int responseCode, HttpsURLConnection httpsURLConnection) {
        super(responseCode, httpsURLConnection);
    }

    public RenrizaBinaryResponse(int responseCode, HttpsURLConnection httpsURLConnection, byte[] binaryResponse) {
        super(responseCode, httpsURLConnection);
        mBinaryResponse = binaryResponse;
    }

    byte[] getBinaryResponse() {
        return mBinaryResponse;
    }

    @Override
    public String getResponse() {
        return null;
    }

    void setBinaryResponse(byte[] binaryResponse) {
        mBinaryResponse = binaryResponse;
    }
}
