/*
 * Abstract binding for the fragment_check_router layout that exposes two action views, a help text
 * and a try-again button, along with six message TextViews. The protected constructor only stores
 * the views that a subclass pulls out of the inflated tree. inflate forwards to
 * inflateWithComponent with the library's default component. The caller's parent and attach flag
 * are passed straight to the library, so inflating with attachToRoot true adds the root to that
 * parent at once.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentCheckRouterBinding extends ViewDataBinding {
  public final TextView helpButtonText;

  public final Button tryAgainButton;

  public final TextView checkMacText;

  public final TextView checkRouterText;

  public final TextView contactProviderText;

  public final TextView otherText;

  public final TextView tryAgainMessageText;

  public final TextView tryThisText;

  /**
   * The views arrive in the order helpButtonText, tryAgainButton, then the texts. The subclass
   * must cast each slot to match this order.
   */
  protected FragmentCheckRouterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView helpButtonText, Button tryAgainButton, TextView checkMacText, TextView checkRouterText,
      TextView contactProviderText, TextView otherText, TextView tryAgainMessageText,
      TextView tryThisText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.helpButtonText = helpButtonText;
    this.tryAgainButton = tryAgainButton;
    this.checkMacText = checkMacText;
    this.checkRouterText = checkRouterText;
    this.contactProviderText = contactProviderText;
    this.otherText = otherText;
    this.tryAgainMessageText = tryAgainMessageText;
    this.tryThisText = tryThisText;
  }

  public static FragmentCheckRouterBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCheckRouterBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // When root is non-null and attachToRoot is false, the parent is still used to build the
    // root's layout parameters.
    return ViewDataBinding.<FragmentCheckRouterBinding>inflateInternal(inflater, R.layout.fragment_check_router, root, attachToRoot, component);
  }
}
