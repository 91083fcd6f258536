/*
 * Hosts partner linking inside a session activity. On creation it turns on the up arrow and places
 * a new PartnerLinkingFragment under the tag "account_linking".
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.View
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.partners.PartnerLinkingFragment

class AccountLinkingActivity : SessionActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(true)
        replaceFragment(PartnerLinkingFragment(), "account_linking")
    }

    companion object {
    }
}
