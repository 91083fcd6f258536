package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseHeaderFragment;

public class SmartHubUnplugErrorFragment extends BaseHeaderFragment {

  @Override
  public void onClick(View view) {
    // The right button is labelled Try Again. It calls popFragment2 with this screen's tag rather
    // than a plain back-stack pop.
    popFragment2("smart_hub_SetUp_Error", true);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
    // The view comes from the base header fragment, and the unplug instructions are placed into it
    // through setContentLayout.
    setContentLayout(R.layout.fragment_smart_hub_error_unplug_instruction);
    requireActivity().setTitle(R.string.setup);
    showRightButton(R.string.TryAgain);
    return onCreateView;
  }
}
