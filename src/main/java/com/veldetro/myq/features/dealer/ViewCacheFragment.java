/*
 * Abstract fragment base that keeps an insertion-ordered map from integer keys to views and
 * empties it in onDestroyView, so no cached view outlives its view hierarchy.
 */
package com.veldetro.myq.features.dealer;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewCacheFragment extends Fragment {

	public abstract int getLayoutResId();

	public abstract void initViews();

	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	public void clearViews() {
		viewCache.clear();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		clearViews();
	}

}
