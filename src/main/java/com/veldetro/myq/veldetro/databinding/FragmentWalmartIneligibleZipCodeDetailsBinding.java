/*
 * Abstract binding for the ineligible zip code details layout that exposes a shop button, a left
 * and a right image, and title, message and footer texts. The protected constructor only stores
 * the views a subclass pulls out of the inflated tree. inflate goes through inflateWithComponent
 * with the library's default component, passing on the caller's parent and attach flag.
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

public abstract class FragmentWalmartIneligibleZipCodeDetailsBinding extends ViewDataBinding {
  public final MaterialButton shopButton;

  public final ImageView leftImage;

  public final ImageView rightImage;

  public final TextView titleText;

  public final TextView messageText;

  public final TextView footerText;

  /**
   * Both images share the type ImageView, so a subclass must pass the left image before the right
   * one, or the two fields are swapped with no error.
   */
  protected FragmentWalmartIneligibleZipCodeDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton shopButton, ImageView leftImage, ImageView rightImage,
      TextView titleText, TextView messageText, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shopButton = shopButton;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.titleText = titleText;
    this.messageText = messageText;
    this.footerText = footerText;
  }

  public static FragmentWalmartIneligibleZipCodeDetailsBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The library returns a concrete subclass for this layout. This class only declares the field
    // set.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWalmartIneligibleZipCodeDetailsBinding inflateWithComponent(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    // With attachToRoot true, the root view is added to the parent during inflation.
    return ViewDataBinding.<FragmentWalmartIneligibleZipCodeDetailsBinding>inflateInternal(inflater, R.layout.fragment_walmart_ineligible_zip_code_details, root, attachToRoot, component);
  }
}
