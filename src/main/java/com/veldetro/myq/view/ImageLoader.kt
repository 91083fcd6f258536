/*
 * Wraps Glide so that one call fills a view. Each method builds a request bound to a Context or
 * Fragment, which ties the load to that owner's lifecycle. The request then targets an ImageView
 * directly, an ImageView with a completion callback, or a CustomTarget that sets a TextView's left
 * compound drawable. roundCorners adds rounded corners to a caller's own RequestBuilder.
 */
package com.veldetro.myq.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

object ImageLoader {

    @JvmStatic
    fun loadResourceImage(
        context: Context,
        imageView: ImageView,
        resId: Int,
    ) {

        // asGif forces GIF decoding, so resId should refer to GIF data.
        Glide.with(context)
            .asGif()
            .load(resId)
            .into(imageView)
    }

    @JvmStatic
    fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
    ) {

        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    @JvmStatic
    fun loadImageWithCallback(
        context: Context,
        imageView: ImageView,
        url: String,
        action: () -> Unit,
    ) {

        Glide.with(context)
            .load(url)
            .addListener(object : RequestListener<Drawable?> {
                // action also runs on failure, so it signals that loading ended either way;
                // returning false keeps Glide's default handling, such as an error drawable.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                    action()
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    action()
                    return false
                }
            })
            .into(imageView)
    }

    @JvmStatic
    fun loadImageFromFragment(
        fragment: Fragment,
        imageView: ImageView,
        url: String,
    ) {

        // Binding to the fragment ties the request to its lifecycle rather than its activity's.
        Glide.with(fragment)
            .load(url)
            .into(imageView)
    }

    @JvmStatic
    @Suppress("MagicNumber")
    fun loadCompoundDrawable(
        context: Context,
        textView: TextView,
        url: String,
        width: Int,
        height: Int,
    ) {

        Glide.with(context)
            .load(url)
            .into(object : CustomTarget<Drawable>(width, height) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null)
                }

                // Runs when the request is cleared, so the TextView stops showing a drawable that
                // Glide may recycle.
                override fun onLoadCleared(placeholder: Drawable?) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null)
                }
            })
    }

    /**
     * Pass the radius in pixels; as a member of ImageLoader it is in scope only inside ImageLoader
     * or after importing it.
     */
    fun <T> RequestBuilder<T>.roundCorners(radius: Int): RequestBuilder<T> {
        return apply(RequestOptions().transform(RoundedCorners(radius)))
    }
}
