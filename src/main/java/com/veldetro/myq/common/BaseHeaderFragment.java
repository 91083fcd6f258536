/*
 * Supplies setup screens with a shared header layout: onCreateView inflates a frame plus a button
 * bar with left and right buttons, and subclasses then place their own content into the frame and
 * configure the buttons. onCreateView must run before setContentLayout or showRightButton, since
 * both use the views it looks up.
 */
package com.veldetro.myq.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Our base fragment class for doing the header screen stuff.
 */
public class BaseHeaderFragment extends SetupBaseFragment {

	//--------------------------------------------------------------------------
	// Members

	// The various inflated views that hold the content and the buttons.
	private FrameLayout headerFrame;
	/**
	 * Holds the content layout added most recently, and stays null until setContentLayout
	 * succeeds.
	 */
	protected View contentView;


	protected Button leftButton;
	protected Button rightButton;
	protected View buttonBar;

	//--------------------------------------------------------------------------
	// Fragment Lifecycle
	//--------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_header, container, false);
		headerFrame = view.findViewById(R.id.fragment_base_header_frame);
		leftButton = view.findViewById(R.id.button_left);
		rightButton = view.findViewById(R.id.button_right);
		buttonBar = view.findViewById(R.id.button_bar);
		return view;
	}

	//--------------------------------------------------------------------------
	// Layout Stuff

	protected void setContentLayout(int layout) {
		// While detached this does nothing, so contentView keeps its previous value.
		if(getActivity() != null) {
			// Inflating with attachToRoot false and then adding by hand gives the content the
			// frame's layout params; each call adds another child, so calling twice stacks two
			// layouts.
			contentView = getActivity().getLayoutInflater().inflate(layout, headerFrame, false);
			headerFrame.addView(contentView);
		}
	}



	protected void showRightButton(int stringId) {
		buttonBar.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.GONE);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(stringId);
		// Clicks go to this fragment, which must therefore be a View.OnClickListener through
		// SetupBaseFragment.
		rightButton.setOnClickListener(this);
	}
}
