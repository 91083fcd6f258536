/*
 * Carries one batch of stream audio with its mute flag and device alias.
 */
package com.veldetro.myq.features.live_stream

class AudioFrame(
    private val samples: ShortArray?,
    val buffer: ByteArray?,
    val sampleCount: Int,
    val muted: Boolean?,
    val deviceAlias: String
)
