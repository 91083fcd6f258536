/*
 * Plays a setup instruction video during smart hub installation, then leads on to the step-by-step
 * device-adding flow. onResume calls loadVideo, which gets an embed page address through the
 * general API. init loads that page in an off-screen WebView, takes the first navigation it
 * attempts as the direct video address, and builds an ExoPlayer for it. The player is shared state
 * guarded by null and isDestroyed checks; it is paused in onStop and released in onDestroy.
 * Orientation changes toggle a fullscreen layout that hides the text, the button and the action
 * bar.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.PlayerView
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

open class SmartHubInstallSensorVideoActivity : SessionActivity(), View.OnClickListener {
    private lateinit var playerView: PlayerView
    private var player: SimpleExoPlayer? = null
    /**
     * Holds the player view height from before fullscreen and is restored on exit. Only
     * enterFullscreen sets it.
     */
    private var originalHeight = 0
    /**
     * Direct media address taken from the WebView. Once it is set, later init calls build the
     * player directly and skip the WebView.
     */
    private var videoUri: Uri? = null
    /**
     * loadVideo's callback must assign this before init reads it, or the lateinit access throws.
     */
    private lateinit var embedVideoUri: String
    private var skipHubInstallIndicator = false
    /**
     * A single listener instance is kept across player re-creations, so its first-play flag lasts
     * for the whole life of the activity.
     */
    private val playerListener = PlayerEventListener()

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Logs PLAY_SENSOR_VIDEO at most once, because the flag clears on the first change to playing.
     * The hub subclass logs the same action, since it shares this listener.
     */
    class PlayerEventListener : Player.EventListener {
        private var firstPlay = true
        private val analytics: AnalyticsApi = ApiRegistry.trackerApi

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (firstPlay && isPlaying) {
                firstPlay = !isPlaying
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.PLAY_SENSOR_VIDEO
                )
            }
        }
    }


    /**
     * DefaultMediaSourceFactory picks the source type from the MediaItem, and the bytes are
     * fetched over HTTP by the default data source factory.
     */
    private fun createMediaSource(uri: Uri): com.google.android.exoplayer2.source.MediaSource {
        val dataSourceFactory = com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory()
        val virtualMediaSource: com.google.android.exoplayer2.source.MediaSource =
            com.google.android.exoplayer2.source.DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri))
        return virtualMediaSource
    }

    private fun loadEmbedVideoInWebView() {
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The callback can arrive after the activity is destroyed or after a player
                // already exists. Both cases are skipped, so at most one player is built.
                if (player == null && !isDestroyed) {
                    videoUri = request.url
                    initializePlayer()
                }
                // The WebView only serves to find the address. Loading stops, and destroy is
                // posted so it runs on a later loop turn rather than inside the WebView's own
                // callback.
                webView.stopLoading()
                webView.post { webView.destroy() }
                return false
            }
        }
        webView.loadUrl(embedVideoUri)
    }

    private fun initializePlayer() {
        player = SimpleExoPlayer.Builder(this).build()
        // Playback waits for the user to press play, and the listener turns that first start into
        // an analytics event.
        player!!.setPlayWhenReady(false)
        player!!.addListener(playerListener)
        playerView.player = player
        // With no address, the player is still attached and prepared, just without media.
        if (videoUri != null) {
            player!!.setMediaSource(createMediaSource(videoUri!!))
        }
        player!!.prepare()
    }

    private val isPortrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    private fun loadSensorVideo() {
        val videoTitleId =
            if (DeviceTypes.isChubGateway) R.string.install_sensor_chub_video_url else R.string.install_sensor_sgh_video_url
        loadVideo(getString(videoTitleId))
    }

    /**
     * Sets both text views visibility.
     *
     * @param visibility View.VISIBLE, INVISIBLE or GONE
     */
    private fun setVideoViewsVisibility(visibility: Int) {
        findViewById<TextView>(ViewIds.textInstructions).visibility = visibility
        findViewById<Button>(ViewIds.buttonStepByStep).visibility = visibility
    }

    /**
     * Opens AddDeviceActivity on the given target fragment.
     */
    private fun openAddDevice(targetFragment: String) {
        intent = Intent(this, AddDeviceActivity::class.java)
        intent.putExtra("target_fragment", targetFragment)
        intent.putExtra("skip_hub_install_indicator", skipHubInstallIndicator)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun enterFullscreen() {
        showActionBar(false)
        setVideoViewsVisibility(View.GONE)

        // For making the video view fullscreen.
        val videoViewParams = playerView.layoutParams as LayoutParams
        // The height is saved before it is replaced, so that exitFullscreen can restore it. Width
        // is MATCH_PARENT in both states.
        originalHeight = videoViewParams.height
        videoViewParams.width = LayoutParams.MATCH_PARENT
        videoViewParams.height = LayoutParams.MATCH_PARENT
        playerView.layoutParams = videoViewParams
        // FIT letterboxes the video in fullscreen, while FILL on exit stretches it to the restored
        // box.
        playerView.resizeMode = RESIZE_MODE_FIT
    }

    private fun exitFullscreen() {
        showActionBar(true)
        setVideoViewsVisibility(View.VISIBLE)
        val videoViewParams = playerView.layoutParams as LayoutParams
        videoViewParams.width = LayoutParams.MATCH_PARENT
        videoViewParams.height = originalHeight
        playerView.layoutParams = videoViewParams
        playerView.resizeMode = RESIZE_MODE_FILL
    }

    private fun pausePlayer() {
        if (player != null) {
            player!!.setPlayWhenReady(false)
        }
    }

    private fun init() {
        // Both loadVideo outcomes call this. When onResume runs loading again, an existing player
        // means nothing is rebuilt.
        if (player == null && !isDestroyed) {
            if (videoUri == null) {
                loadEmbedVideoInWebView()
            } else {
                initializePlayer()
            }
        }
    }

    fun loadVideo(key: String) {
        // The loading indicator stays up until either callback branch dismisses it.
        messageHelper.showLoading()
        ApiRegistry.generalApi.getServiceToken(
                key,
                "liftmaster"
        ) { result ->
            result.onSuccess { data ->
                embedVideoUri = data
                messageHelper.dismissAllDialogs()
                init()
            }
            result.onError {
                // On error the embed address is set to an empty string, and init runs just as it
                // does on success.
                embedVideoUri = ""
                messageHelper.dismissAllDialogs()
                init()
            }
        }
    }

    override fun analyticsScreenName(): AnalyticsEvents.AnalyticsScreen =
        AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SENSOR_VIDEO

    override fun onBackPressed() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.BACK_ARROW
        )

        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.buttonStepByStep) {
            analytics.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                AnalyticsEvents.AnalyticsAction.NEXT
            )

            // openAddDevice forwards the skip flag that onCreate read.
            openAddDevice("sgh_sensor_top_panel")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newOrientation = newConfig.orientation
        // Any other orientation value leaves the layout unchanged.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen()
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setup_installation_video)
        // openAddDevice passes this flag on to AddDeviceActivity.
        skipHubInstallIndicator = intent.getBooleanExtra("skip_hub_install_indicator", false)

        setupActionBar()
        setCustomTitle(R.string.install_sensor)
        playerView = findViewById(ViewIds.playerSetupVideo)
        findViewById<Button>(ViewIds.buttonStepByStep).setOnClickListener(this)
        // Starting in landscape enters fullscreen at once, because onConfigurationChanged reports
        // only later changes.
        if (!isPortrait) {
            enterFullscreen()
        }
        if (DeviceTypes.isChubGateway) {
            findViewById<TextView>(ViewIds.textInstructions).text =
                getString(R.string.chub_install_sensor_msg)
        }
        dismissKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onStop only pauses, so the player and its position survive until the activity is
        // destroyed here.
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()

        // Don't load the video if we're being extended.
        if (this !is SmartHubInstallHubVideoActivity) {
            loadSensorVideo()
        }
    }

    override fun onStop() {
        super.onStop()
        pausePlayer()
    }
}
