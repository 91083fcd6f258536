/*
 * Shows a radio list of five languages and reports the chosen two-letter code to a listener. The
 * host sets the current code and the listener before the view is built. onCreateView then checks
 * the matching button. Each later checked change maps the button id back to a code, stores it and
 * passes it to the listener.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.utility.helpers.Logger;

public class LanguageSelectionFragment extends Fragment
{
	private RadioGroup languageGroup;
	private BaseActivity activity;
	private LanguageSelectionListener listener;
	private String languageCode;

	public void setListener(LanguageSelectionListener listener)
	{
		this.listener = listener;
	}

	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActivity or this cast throws; onCreateView uses it to
		// show the action bar and set the title.
		activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_language_select, container, false);
		activity.getSupportActionBar().show();
		activity.setTitle(R.string.Select_Language);

		this.languageGroup = view.findViewById(R.id.radiogrp_language);
		// The listener is attached before the initial check, so pre-selecting a button also runs
		// selectLanguage and reports the current code back to the listener.
		languageGroup.setOnCheckedChangeListener(this::onLanguageChanged);
		if (languageCode != null)
		{
			updateCheckedLanguage();
		}
		return view;
	}

	private void onLanguageChanged(RadioGroup group, int checkedId)
	{
		selectLanguage(checkedId);
	}

	private void selectLanguage(int checkedId)
	{
		switch (checkedId)
		{
			case R.id.radio_language_de:
				languageCode = "de";
				break;

			case R.id.radio_language_en:
				languageCode = "en";
				break;

			case R.id.radio_language_es:
				languageCode = "es";
				break;

			case R.id.radio_language_fr:
				languageCode = "fr";
				break;

			case R.id.radio_language_nl:
				languageCode = "nl";
				break;

			// Any other id, such as -1 after the group is cleared, is logged and falls back to
			// English.
			default:
				Logger.errorMessage("Unexpected lang");
				languageCode = "en";
				break;
		}

		if (listener != null)
		{
			listener.onLanguageSelected(languageCode);
		}
	}


	private void updateCheckedLanguage()
	{
		// A code not in this chain, such as "it", leaves the group as the layout inflated it.
		if (languageCode == null || languageCode.equals("en"))
		{
			languageGroup.check(R.id.radio_language_en);
		}
		else if (languageCode.equals("es"))
		{
			languageGroup.check(R.id.radio_language_es);
		}
		else if (languageCode.equals("de"))
		{
			languageGroup.check(R.id.radio_language_de);
		}
		else if (languageCode.equals("fr"))
		{
			languageGroup.check(R.id.radio_language_fr);
		}
		else if (languageCode.equals("nl"))
		{
			languageGroup.check(R.id.radio_language_nl);
		}
	}

	public interface LanguageSelectionListener
	{
		void onLanguageSelected(String newLanguage);
	}
}
