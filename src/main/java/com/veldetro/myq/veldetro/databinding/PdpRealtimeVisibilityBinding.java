/*
 * Declares the views and variables of the realtime-visibility product layout. The views are the
 * carousel and its navigation, the title and subtitle texts, and an included preview binding. The
 * variables are title, subtitle and slide index, which the subclass stores and pushes into that
 * preview. inflate resolves the layout with the default binding component and returns it typed to
 * this class.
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

public abstract class PdpRealtimeVisibilityBinding extends ViewDataBinding {
  public final ConstraintLayout carouselNavigator;
  public final TextView featureSubtitle;
  public final TextView featureTitle;
  public final ImageView nextSlide;
  public final ConstraintLayout contentContainer;

  public final ImageView previousSlideButton;
  public final ImageView productBannerImage;

  public final RecyclerView featuresCarousel;
  /**
   * A nested binding for the included preview layout rather than a plain view; the subclass counts
   * its pending work as its own.
   */
  public final StatusMessageBinding nextScreenPreview;

  /**
   * Last values passed to the setters. They are read only when bindings execute, so a setter call
   * alone does not change the views at once.
   */
  protected String mTitle;
  protected String mSubtitle;
  protected Integer mSlideIndex;

  /**
   * Two parameter names differ from their fields (previousSlide feeds previousSlideButton,
   * productFeaturesCarousel feeds featuresCarousel), so match arguments by position when editing.
   */
  protected PdpRealtimeVisibilityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout carouselNavigator, TextView featureSubtitle, TextView featureTitle, ImageView nextSlide,
      ConstraintLayout contentContainer, ImageView previousSlide, ImageView productBannerImage,
      RecyclerView productFeaturesCarousel, StatusMessageBinding nextScreenPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carouselNavigator = carouselNavigator;
    this.featureSubtitle = featureSubtitle;
    this.featureTitle = featureTitle;
    this.nextSlide = nextSlide;
    this.contentContainer = contentContainer;
    this.previousSlideButton = previousSlide;
    this.productBannerImage = productBannerImage;
    this.featuresCarousel = productFeaturesCarousel;
    this.nextScreenPreview = nextScreenPreview;
  }

  /**
   * Abstract setters for the three variables; the subclass stores the value, marks it dirty and
   * requests a rebind.
   */
  public abstract void setTitle(String title);
  public abstract void setSubtitle(String subtitle);
  public abstract void setSlideIndex(Integer slideIndex);

  public static PdpRealtimeVisibilityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return (PdpRealtimeVisibilityBinding)
        inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PdpRealtimeVisibilityBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // attachToRoot follows the caller: with true the inflated root is added to root, and with
    // false root only supplies layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pdp_realtime_visibility, root, attachToRoot, component);
  }
}
