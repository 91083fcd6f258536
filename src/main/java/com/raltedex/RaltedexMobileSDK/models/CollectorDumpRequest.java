/*
 * A request model whose JSON body carries only an operation name, "mobilesdk" by default, and a
 * data string.
 */
package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

public class CollectorDumpRequest extends BaseModel {

    public String operation = "mobilesdk";
    public String data = "";


    public CollectorDumpRequest() {
    }

    /* ---------------------- JSON Methods ---------------------- */

    private JSONObject toJsonObject() {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.putOpt("data", this.data);
            jsonBody.putOpt("operation", this.operation);

        }
        catch (Exception ex) {
            Log.d("BFCollectorDump.getJSON", ex.getMessage());
        }
        return jsonBody;
    }

    @Override
    public String toJson() {
        // Overrides the Gson form so that Status and SecurityContext are left out; putOpt skips a
        // null data or operation and omits that key.
        return this.toJsonObject().toString();
    }
}
