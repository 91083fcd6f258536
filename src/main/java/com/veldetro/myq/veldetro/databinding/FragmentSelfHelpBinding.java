/*
 * Abstract binding for the fragment_self_help layout that exposes a title, a subtitle, a
 * description with an icon, and a connect button. The protected constructor stores views that a
 * subclass finds in the inflated tree. inflate forwards to inflateWithComponent with the library's
 * default component and passes on the caller's parent and attach flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class FragmentSelfHelpBinding extends ViewDataBinding {
  public final MaterialButton selfHelpConnectBtn;

  public final ImageView descriptionIcon;

  public final TextView descriptionText;

  public final TextView subtitleText;

  public final TextView titleText;

  /**
   * The button is taken as connectButton but stored as selfHelpConnectBtn, which is the name
   * callers see.
   */
  protected FragmentSelfHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton connectButton, ImageView descriptionIcon, TextView descriptionText,
      TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selfHelpConnectBtn = connectButton;
    this.descriptionIcon = descriptionIcon;
    this.descriptionText = descriptionText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public static FragmentSelfHelpBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSelfHelpBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Returns the subclass instance that the library builds for this layout, with its fields
    // already filled.
    return ViewDataBinding.<FragmentSelfHelpBinding>inflateInternal(inflater, R.layout.fragment_self_help, root, attachToRoot, component);
  }
}
