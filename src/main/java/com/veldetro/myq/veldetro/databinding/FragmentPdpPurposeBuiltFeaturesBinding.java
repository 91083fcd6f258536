/*
 * Abstract binding for the fragment_pdp_purpose_built_features layout. It exposes a feature title
 * and subtitle, a carousel RecyclerView with previous and next buttons, and the binding of an
 * included preview layout. Three bindable values are declared: titleText, subtitleText and
 * slidePosition. Each is set through an abstract setter that the subclass implements by storing
 * the value and requesting a rebind. During that rebind the three values are passed on to the
 * included preview binding rather than to this layout's own title and subtitle views.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentPdpPurposeBuiltFeaturesBinding extends ViewDataBinding {
  public final ConstraintLayout navigatorLayout;

  public final ConstraintLayout rootLayout;

  public final TextView subtitleView;

  public final TextView titleView;

  public final ImageView nextButton;

  public final ImageView previousButton;

  public final RecyclerView productFeaturesCarousel;

  /**
   * The included layout's own binding. The subclass forwards the title, subtitle and image values
   * into it.
   */
  public final StatusMessageBinding pdpNextScreenPreview;

  /**
   * Given to the preview's setTitle during a binding pass. It is null until setTitle is called.
   */
  protected String titleText;

  /**
   * Given to the preview's setSubtitle during a binding pass. It is null until setSubtitle is
   * called.
   */
  protected String subtitleText;

  /**
   * Boxed, so it stays null until setImageRes is first called.
   */
  protected Integer slidePosition;

  /**
   * navigatorLayout and rootLayout are both ConstraintLayouts, so the subclass must pass the
   * carousel navigator first and the root second.
   */
  protected FragmentPdpPurposeBuiltFeaturesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout navigatorLayout, ConstraintLayout rootLayout,
      TextView subtitleView, TextView titleView, ImageView nextButton, ImageView previousButton,
      RecyclerView productFeaturesCarousel, StatusMessageBinding pdpNextScreenPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navigatorLayout = navigatorLayout;
    this.rootLayout = rootLayout;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.productFeaturesCarousel = productFeaturesCarousel;
    this.pdpNextScreenPreview = pdpNextScreenPreview;
  }

  public static FragmentPdpPurposeBuiltFeaturesBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPdpPurposeBuiltFeaturesBinding inflateWithComponent(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    return ViewDataBinding.<FragmentPdpPurposeBuiltFeaturesBinding>inflateInternal(inflater, R.layout.fragment_pdp_purpose_built_features, root, attachToRoot, component);
  }

  /**
   * Nothing is drawn until the next binding pass, because implementations only store the value and
   * mark it dirty.
   */
  public abstract void setTitle(String titleText);

  public abstract void setSubtitle(String subtitleText);

  /**
   * Despite its name, the setter fills slidePosition, and the subclass passes that value to the
   * preview's setIconRes.
   */
  public abstract void setImageRes(Integer slidePosition);
}
