/*
 * Declares the views of the setup key success layout: an action button, an image, five text views,
 * three frames and a scroll view. It also provides the static inflate methods that build the
 * binding through the data binding library.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class SetupKeySuccessBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView keySuccessImgDelivery;

  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView footerText;

  /**
   * Parameters are positional and ordered differently from the fields, with the texts before the
   * frames, so a subclass must follow this list. iconImage is stored as keySuccessImgDelivery.
   */
  protected SetupKeySuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, ImageView iconImage, TextView titleText, TextView subtitleText,
      TextView bodyText, TextView detailText, TextView footerText, FrameLayout firstFrame,
      FrameLayout secondFrame, FrameLayout thirdFrame, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.keySuccessImgDelivery = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bodyText = bodyText;
    this.detailText = detailText;
    this.footerText = footerText;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.thirdFrame = thirdFrame;
    this.scrollView = scrollView;
  }

  @NonNull
  public static SetupKeySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, which is null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SetupKeySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_setup_key_success and returns the binding the library maps to that layout,
    // cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_setup_key_success, root, attachToRoot, component);
  }
}
