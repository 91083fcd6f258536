/*
 * Gives a LiveStreamPresenter fixed stream credentials, building them on each call from the URL
 * and token passed at construction.
 */
package com.veldetro.myq.features.live_stream

import android.content.Context
import myq.sdk.data.model.live_stream.StreamCredentials

class StreamConfigProvider(context: Context, partnerID: String, private var token: String?, private var streamUrl: String?)
    : LiveStreamPresenter(context, partnerID) {

    override fun getStreamConfig(): StreamCredentials = StreamCredentials(streamUrl, token)

}
