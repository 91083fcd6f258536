/*
 * Stores one Parcelable in a fragment's arguments under a fixed key and reads it back by its
 * reified type.
 */
package com.veldetro.utils

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

inline fun <reified Options: Parcelable> optionsToBundle(options: Options): Bundle =
    bundleOf(
        "fragment_options" to options
    )

inline fun <reified Options: Parcelable> Bundle.getOptionsFromBundle(): Options? =
    getParcelable("fragment_options") as? Options

/**
 * Throws IllegalStateException when the fragment has no arguments, or when the stored value is
 * missing or of another type.
 */
inline fun <reified Options: Parcelable> Fragment.requireOptions(): Options {
    val options = requireArguments().getOptionsFromBundle<Options>()
    checkNotNull(options) { "Options should be provided " }

    return options
}
