package com.veldetro.myq.common

/**
 * The screens' base activity under the name the fragments cast their host to.
 */
typealias MyQBaseActivity = BaseActivity
