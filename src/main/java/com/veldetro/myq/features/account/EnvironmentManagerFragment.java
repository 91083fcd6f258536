/*
 * Shows a single switch row that controls whether the environment picker is shown. The switch
 * starts from the shared user preferences and writes back to them on every toggle. onCreateView
 * builds the screen through the base header fragment, and onClick leaves the screen through the
 * activity's back handling.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseHeaderFragment;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.UserPreferences;

/**
 * Lets the user toggle whether the environment picker is shown.
 */
public class EnvironmentManagerFragment extends BaseHeaderFragment
{
  private static void setShowEnvPickerEnabled(UserPreferences userPreferences, Switch t, CompoundButton button, boolean isChecked)
  {
    // The value comes from the switch itself and is saved straight away, so the preference changes
    // even if the user never presses Done.
    userPreferences.setShowEnvironmentPicker(t.isChecked());
    userPreferences.save();
  }

  public static EnvironmentManagerFragment create()
  {
    return new EnvironmentManagerFragment();
  }

  //
  // View.OnClickListener Methods --------------------------------------------------------------------------------------------------------------------
  //

  @Override
  public void onClick(
      View v)
  {
    // getActivity returns null once the fragment is detached, so this check skips the back
    // navigation in that case.
    if(getActivity() != null)
    {
      getActivity().onBackPressed();
    }
  }

  //
  // Overridden Fragment Methods ---------------------------------------------------------------------------------------------------------------------
  //

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    View contentView = super.onCreateView(inflater, container, savedInstanceState);
    // This must run before the findViewById calls below, which look up rows in this layout.
    setContentLayout(R.layout.fragment_environment_manager);

    if(getActivity() != null)
    {
      getActivity().setTitle(R.string.title_environment_manager);
    }

    UserPreferences userPreferences = MyQTools.getPreferenceHelper();
    View                   view;
    TextView               title;

    view  = contentView.findViewById(R.id.include_envmanager_show_env_picker);
    title = view.findViewById(R.id.item_title);
    title.setText(R.string.show_environment_picker);
    final Switch t = view.findViewById(R.id.switch_button);
    // The switch is set before the listener is attached, so filling in the stored value does not
    // trigger a save.
    t.setChecked(userPreferences.getShowEnvironmentPicker());
    t.setOnCheckedChangeListener((button, isChecked) -> setShowEnvPickerEnabled(userPreferences, t, button, isChecked));

    showRightButton(R.string.Done);

    return contentView;
  }
}
