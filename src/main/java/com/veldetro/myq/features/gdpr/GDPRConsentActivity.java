/*
 * Hosts the GDPR consent flow: it opens on the policy-update screen with the up button hidden and
 * decides on back presses from the current fragment tag.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;

import com.veldetro.myq.common.SessionActivity;

public class GDPRConsentActivity extends SessionActivity {

    @Override
    public void onBackPressed() {
        String fragmentTag = getCurrentFragmentTag();
        // Only the requires-consent tag passes back on; the policy tag and any unknown tag do
        // nothing.
        switch (fragmentTag) {
            case "GDPRPolicyUpdateFragment":
                // Disable back press for this fragment
                break;
            case "GDPRRequiresConsentSignupFragment":
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHomeUpButton(false);

        setInitialFragment(new PolicyUpdateFragment(), "GDPRPolicyUpdateFragment");
    }
}
