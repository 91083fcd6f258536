package com.veldetro.myq.common

/**
 * The signed-in screens' base activity (web view, device setup and account navigation) under the
 * name the fragments cast their host to.
 */
typealias MyQBaseFragmentActivity = SessionActivity
