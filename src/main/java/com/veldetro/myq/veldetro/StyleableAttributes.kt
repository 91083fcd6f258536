package com.veldetro.myq.veldetro

/** The attributes of the app's custom views, read as StyleableAttributes.<styleable name>. */
typealias StyleableAttributes = R.styleable
