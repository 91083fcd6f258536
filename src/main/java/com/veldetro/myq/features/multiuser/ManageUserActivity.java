/*
 * Shows one user-management screen, chosen from the launch intent: confirming an invitation,
 * inviting a new user, or changing an existing user's access level. The selected user is kept for
 * getUser, and back presses are routed by the current fragment's tag, compared without regard to
 * case.
 */
package com.veldetro.myq.features.multiuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.model.HomeAccountState;

public class ManageUserActivity extends BaseActivity2 {

	private HomeAccountState user;

	public HomeAccountState getUser() {
		return user;
	}

	@Override
	public void onBackPressed() {
		// On the confirmation screen, back closes the activity. On the access-level screen, the
		// fragment handles it, so the cast relies on that tag belonging only to a
		// ManageAccessLevelFragment.
		if (getCurrentFragmentTag().equalsIgnoreCase("confirm_invitation")) {
			finish();
		} else if (getCurrentFragmentTag().equalsIgnoreCase("manage_access_level")) {
			ManageAccessLevelFragment fragment = (ManageAccessLevelFragment) getCurrentFragment();
			fragment.handleBackPressed();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Fragment fragment = null;
		String fragmentKey = "";

		// With no extras, no fragment is shown and user stays null.
		if (getIntent().getExtras() != null) {

			String requestedFragment = getIntent().getStringExtra("requested_fragment");

			if (requestedFragment != null && requestedFragment.equalsIgnoreCase("confirm_invitation")) {
				fragment = new ConfirmInvitationFragment();
				fragmentKey = "confirm_invitation";
			} else {
				Bundle bundleFragment = getIntent().getBundleExtra("user_info");
				user = (HomeAccountState) bundleFragment.getSerializable("user");
				// A missing serialized user selects the invite flow. An empty HomeAccountState is
				// stored so that getUser is not null there.
				if (user == null) {
					//Invite New User
					user = new HomeAccountState();
					fragment = new InviteUserFragment();
					fragmentKey = "invite_user";

				} else {
					//Manage Access Level for existing user
					fragment = new ManageAccessLevelFragment();
					fragmentKey = "manage_access_level";
				}
			}

			showFragment(fragment, fragmentKey);
		}


	}


}
