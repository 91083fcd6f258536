/*
 * Base for fragments run inside a SessionActivity, with a cache of views keyed by integer id that
 * is emptied whenever the view hierarchy is destroyed.
 */
package com.veldetro.myq.common;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MyQBaseFragment extends BaseHeaderFragment {

	public Map<Integer, View> viewsById = new LinkedHashMap<>();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	public void clearViewCache(){
		viewsById.clear();
	}

	protected final SessionActivity requireMyQActivity() {
		FragmentActivity activity = getActivity();
		SessionActivity sessionActivity = activity instanceof SessionActivity ?
				(SessionActivity) activity : null;
		if(sessionActivity == null) {
			// Thrown both when the fragment is detached and when the host is some other activity
			// type.
			throw new IllegalStateException( "myQBaseAFragmentActivity must be called only while fragment is attached.");
		}
		return sessionActivity;
	}
}
