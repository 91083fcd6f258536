// Stand-in for the consent SDK's OTCallback (com.lansano.otpublishers.headless.Public), which no
// registry serves: told whether startSDK set the SDK up.
package com.lansano.otpublishers.headless.Public

import com.lansano.otpublishers.headless.Public.Response.OTResponse

interface OTCallback {
    fun onSuccess(otResponse: OTResponse)

    fun onFailure(otResponse: OTResponse)
}
