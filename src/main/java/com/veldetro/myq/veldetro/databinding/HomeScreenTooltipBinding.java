/*
 * Declares the view fields for the home screen tooltip dialog layout and the static inflate entry
 * points that build a binding for it. A subclass supplies the views by position through the
 * protected constructor. inflate passes the layout id to the data binding library, which creates
 * and returns the concrete binding.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class HomeScreenTooltipBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bullet1;

  @NonNull
  public final ImageView bullet2;

  @NonNull
  public final ImageView bullet3;

  @NonNull
  public final ImageView bullet4;

  @NonNull
  public final ImageView bullet5;

  @NonNull
  public final Button tooltipButton;

  @NonNull
  public final ImageButton tooltipCloseButton;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView tooltipMessage;

  @NonNull
  public final Flow tooltipsBullets;

  /**
   * Arguments are stored by position, so a subclass must pass the views in exactly this order.
   * closeButton is stored in tooltipCloseButton and tooltipBullets in tooltipsBullets.
   */
  protected HomeScreenTooltipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bullet1, ImageView bullet2, ImageView bullet3, ImageView bullet4,
      ImageView bullet5, Button tooltipButton, ImageButton closeButton,
      ConstraintLayout rootLayout, AppCompatTextView tooltipMessage, Flow tooltipBullets) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bullet1 = bullet1;
    this.bullet2 = bullet2;
    this.bullet3 = bullet3;
    this.bullet4 = bullet4;
    this.bullet5 = bullet5;
    this.tooltipButton = tooltipButton;
    this.tooltipCloseButton = closeButton;
    this.rootLayout = rootLayout;
    this.tooltipMessage = tooltipMessage;
    this.tooltipsBullets = tooltipBullets;
  }

  @NonNull
  public static HomeScreenTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent from DataBindingUtil, which is null if none
    // was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeScreenTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates dialog_fragment_home_screen_tooltip and returns the binding the
    // library maps to that layout, cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_fragment_home_screen_tooltip, root, attachToRoot, component);
  }
}
