/*
 * Abstract binding for the activity_in_home_already_user layout that holds six view fields and
 * offers static inflation through the data binding library. A concrete subclass finds the views in
 * the inflated tree and hands them to the protected constructor, which only stores them. inflate
 * uses the library's default component. Both inflate paths inflate the layout with no parent view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityInHomeAlreadyUserBinding extends ViewDataBinding {
  public final MaterialButton shopWalmartButton;

  public final ConstraintLayout rootLayout;

  public final ImageView heroImage;

  public final TextView activeText;

  public final TextView descriptionText;

  public final TextView managePreferencesText;

  protected ActivityInHomeAlreadyUserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton shopWalmartButton, ConstraintLayout rootLayout,
      ImageView heroImage, TextView activeText, TextView descriptionText,
      TextView managePreferencesText) {
    // _localFieldCount is the number of observable values the subclass tracks, and
    // ActivityInHomeAlreadyUserBindingImpl passes 0 because this layout watches nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.shopWalmartButton = shopWalmartButton;
    this.rootLayout = rootLayout;
    this.heroImage = heroImage;
    this.activeText = activeText;
    this.descriptionText = descriptionText;
    this.managePreferencesText = managePreferencesText;
  }

  public static ActivityInHomeAlreadyUserBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInHomeAlreadyUserBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // With a null parent and attachToRoot false, the returned root belongs to no view group, so
    // the caller must attach it, for example as an activity's content view.
    return ViewDataBinding.<ActivityInHomeAlreadyUserBinding>inflateInternal(inflater, R.layout.activity_in_home_already_user, null, false, component);
  }
}
