// Stand-in for the consent SDK's OTResponse (com.lansano.otpublishers.headless.Public.Response),
// which no registry serves: the outcome of startSDK.
package com.lansano.otpublishers.headless.Public.Response

class OTResponse(
    val responseType: String,
    val responseCode: Int,
    val responseMessage: String,
    val responseData: String?,
)
