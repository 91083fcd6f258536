/*
 * Base for fragments hosted by HomeTabsActivity, keeping an insertion-ordered cache of views by
 * integer id that onDestroyView empties so no views from a torn-down hierarchy remain.
 */
package com.veldetro.myq.common;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.veldetro.myq.main.HomeTabsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TabsFragment extends BaseFragment {

	public Map<Integer, View> viewsById = new LinkedHashMap<>();


	public void clearViewCache(){
		viewsById.clear();
	}

	protected final HomeTabsActivity requireTabsActivity() {
		FragmentActivity activity = getActivity();
		HomeTabsActivity tabsActivity = activity instanceof HomeTabsActivity ?
			(HomeTabsActivity) activity : null;
		// A null activity and a host of any other type both end up here.
		if(tabsActivity == null) {
			throw new IllegalStateException( "requireTabsActivity must be called only while fragment is attached.");
		}
		return tabsActivity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}
}
