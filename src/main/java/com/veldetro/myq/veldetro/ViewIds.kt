package com.veldetro.myq.veldetro

/** The app's view ids, read as ViewIds.<id name>: the ids aapt gives the layouts' views. */
typealias ViewIds = R.id
