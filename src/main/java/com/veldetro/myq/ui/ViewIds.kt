package com.veldetro.myq.ui

import com.veldetro.android.liftmaster.myq.R

/**
 * The view ids of the UI gallery screens: the app's R.id under the name the gallery reads.
 */
typealias ViewIds = R.id
