/*
 * Declares the views of the send-invite layout (a background view, an action button, a scroll
 * container and nine text views) and inflates that layout with the default binding component.
 * Callers reach the views only through these fields after inflate returns.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class SendInviteBinding extends ViewDataBinding {
  public final View backgroundView;
  public final MaterialButton actionButton;
  public final ScrollView scrollContainer;
  public final TextView inviteTitle;
  public final TextView inviteDescription;
  public final TextView sendInviteTxtManageGuestsDescription;
  public final TextView sendInviteTxtManageGuestsTitle;
  public final TextView sendInviteTxtShareAccessDescription;
  public final TextView inviteCodeText;
  public final TextView sendInviteTxtWhatIsNotShared;
  public final TextView sendInviteTxtWhatIsNotSharedDetails;
  public final TextView inviteFooterText;

  /**
   * Fields are filled by position from generic parameter names: textView1 becomes inviteTitle,
   * textView6 inviteCodeText and textView9 inviteFooterText, so a subclass must pass the text
   * views in exactly this order. sendInviteButton and scrollView become actionButton and
   * scrollContainer.
   */
  protected SendInviteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundView, MaterialButton sendInviteButton, ScrollView scrollView, TextView textView1,
      TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6,
      TextView textView7, TextView textView8, TextView textView9) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundView = backgroundView;
    this.actionButton = sendInviteButton;
    this.scrollContainer = scrollView;
    this.inviteTitle = textView1;
    this.inviteDescription = textView2;
    this.sendInviteTxtManageGuestsDescription = textView3;
    this.sendInviteTxtManageGuestsTitle = textView4;
    this.sendInviteTxtShareAccessDescription = textView5;
    this.inviteCodeText = textView6;
    this.sendInviteTxtWhatIsNotShared = textView7;
    this.sendInviteTxtWhatIsNotSharedDetails = textView8;
    this.inviteFooterText = textView9;
  }

  public static SendInviteBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Unlike the other inflate methods, this one has no cast: inflateWithComponent already returns
    // this type because inflateInternal's result is generic.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SendInviteBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot false, the root view is returned unattached and root only supplies layout
    // parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_send_invite, root, attachToRoot, component);
  }
}
