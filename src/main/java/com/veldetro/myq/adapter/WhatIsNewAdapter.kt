/*
 * Lists what's-new entries. Each entry is shown either as an image loaded with Glide or, when its
 * media URL contains ".mp4", as an inline video with its own ExoPlayer. The adapter tracks every
 * live player plus the one currently playing, so starting a video pauses the previous one and
 * releasePlayers can free all of them. When a row is recycled, its player is released and the
 * playback position is stored on the model, so a later bind resumes from there. Only image rows
 * forward taps to the click callback.
 */
package com.veldetro.myq.adapter

import android.net.Uri
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import kotlinx.android.synthetic.main.item_what_is_new.view.*
import myq.sdk.data.model.firebase_remote_config.WhatsNewModel

class WhatIsNewAdapter(private val onClickListener: (WhatsNewModel) -> Unit) : BaseListAdapter<WhatsNewModel>() {

    companion object {}

    override fun getItemViewType(viewType: Int, model: WhatsNewModel): Int {
        return R.layout.item_what_is_new
    }

    override fun createViewHolder(view: View, viewType: Int): WhatIsNewViewHolder {
        return WhatIsNewViewHolder(view)
    }

    /**
     * Every player created by a holder and not yet released by that holder.
     */
    private var players: MutableList<SimpleExoPlayer> = ArrayList();

    /**
     * The player that most recently started playing. It is paused when a different one starts.
     */
    private var player: SimpleExoPlayer? = null

    private fun addPlayer(p: SimpleExoPlayer) {
        players.add(p)
    }

    private fun removePlayer(p: SimpleExoPlayer) {
        players.remove(p)
    }
    fun releasePlayers() {
        for (p in players) {
            p.release()
        }
        players.clear()
        if (null != player) {
            player!!.release()
            player = null
        }
    }

    // Stops the previously active player when another one starts playing
    private fun setActivePlayer(p: SimpleExoPlayer?) {
        if (player != p) {
            player?.pause()
            player = p
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder<WhatsNewModel>) {
        super.onViewRecycled(holder)
        // Only what's-new holders own a player. Other holder types are handled by the superclass
        // alone.
        if (holder is WhatIsNewViewHolder) {
            holder.releasePlayer()
        }
    }

    inner class WhatIsNewViewHolder(itemView: View) : BaseViewHolder<WhatsNewModel>(itemView) {
        /**
         * The holder's own player, separate from the adapter's active one. It is null until a
         * video is bound and again after release.
         */
        private var player: SimpleExoPlayer? = null
        private var model: WhatsNewModel? = null

        private fun createMediaSource(uri: Uri): MediaSource {
            val dataSourceFactory = DefaultHttpDataSource.Factory()
            val videoSource: MediaSource = DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            return videoSource
        }

        override fun bind(model: WhatsNewModel) {
            this.model = model;
            // Video detection is a substring check, so any URL containing ".mp4" anywhere,
            // including in a query, is treated as video.
            if (!isMp4(model.media)) {
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                loadImage(model, options)
            } else {
                // Removes a listener left from an earlier image bind, because video rows are not
                // clickable.
                itemView.setOnClickListener(null)
                playVideo(model)
            }


            itemView.filtersText.text = model.title
            itemView.challengeDescriptionText.text = model.description
            itemView.callToActionText.text = model.buttonTitle
        }

        /**
         * Switches the visible view to the image and caches the download using Glide's automatic
         * disk strategy.
         */
        private fun loadImage(
            model: WhatsNewModel,
            options: RequestOptions
        ) = let {
            itemView.playerView
                .setVisibility(View.INVISIBLE)
            itemView.what_is_new_image
                .setVisibility(View.VISIBLE)
            itemView.setOnClickListener {
                this@WhatIsNewAdapter.onClickListener.invoke(model)
            }
            Glide.with(itemView.context)
                .load(model.media)
                .apply(options)
                .centerCrop()
                .into(
                    itemView.what_is_new_image
                )
        }

        private fun isMp4(media: String): Boolean = media.contains(".mp4")


        private fun playVideo(model: WhatsNewModel) = let {
            itemView.what_is_new_image
                .setVisibility(View.INVISIBLE)
            itemView.playerView
                .setVisibility(View.VISIBLE)
            // The player is built paused, so videos never start on their own. The user starts them
            // from the controls.
            player = SimpleExoPlayer.Builder(itemView.context).build()
            player?.setPlayWhenReady(false)
            itemView.playerView
                .setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            itemView.playerView
                .setPlayer(player)
            itemView.playerView
                .showController()
            // The controller appears on bind, then hides automatically after 2000 ms without
            // interaction.
            itemView.playerView
                .setControllerShowTimeoutMs(2000)
            val mediaSource: MediaSource = createMediaSource(Uri.parse(model.media))
            player?.setMediaSource(mediaSource)
            // Resumes from the position that releasePlayer saved on the model when this row was
            // last recycled.
            player?.seekTo(0, model.videoPosition)
           player?.prepare();

            player?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // This fires once playback actually begins. Hiding the controller and
                    // registering as the active player pauses any other row's video.
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        itemView.playerView.hideController();
                        player?.let { this@WhatIsNewAdapter.setActivePlayer(it) }
                    }
                }
            });

            player?.let { this@WhatIsNewAdapter.addPlayer(it) }
        }

        fun releasePlayer() {
            player?.let { player ->
                model?.videoPosition = player.currentPosition
                this@WhatIsNewAdapter.removePlayer(player)
                player.release()
            }
            player = null
        }
    }
}
