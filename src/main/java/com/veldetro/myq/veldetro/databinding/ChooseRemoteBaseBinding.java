/*
 * Holds the five views of a choose-remote screen in public final fields. A concrete subclass
 * passes them in once, after it has located them in the inflated layout, and they stay fixed for
 * the life of the binding.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class ChooseRemoteBaseBinding extends ViewDataBinding {
  public final TextView fragmentChooseRemoteDescriptionTxt;
  public final CardView fragmentChooseRemoteExistingRemoteCardView;
  public final TextView fragmentChooseRemoteExistingRemoteTxt;
  public final CardView fragmentChooseRemoteNewRemoteCardView;
  public final TextView fragmentChooseRemoteNewRemoteTxt;

  /**
   * Hands the component, root and local-field count to ViewDataBinding, then stores each view as
   * given. The card and text pairs are separate parameters of the same types, so the argument
   * order must match the subclass's call.
   */
  protected ChooseRemoteBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fragmentChooseRemoteDescriptionTxt, CardView fragmentChooseRemoteExistingRemoteCardView,
      TextView fragmentChooseRemoteExistingRemoteTxt, CardView fragmentChooseRemoteNewRemoteCardView,
      TextView fragmentChooseRemoteNewRemoteTxt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentChooseRemoteDescriptionTxt = fragmentChooseRemoteDescriptionTxt;
    this.fragmentChooseRemoteExistingRemoteCardView = fragmentChooseRemoteExistingRemoteCardView;
    this.fragmentChooseRemoteExistingRemoteTxt = fragmentChooseRemoteExistingRemoteTxt;
    this.fragmentChooseRemoteNewRemoteCardView = fragmentChooseRemoteNewRemoteCardView;
    this.fragmentChooseRemoteNewRemoteTxt = fragmentChooseRemoteNewRemoteTxt;
  }
}
