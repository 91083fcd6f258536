/*
 * Declares fourteen view fields for the in_home_prompt_one layout: six icon and text pairs, an
 * action button and a ConstraintLayout root. It also provides the static inflate methods that
 * create the binding. A subclass fills the fields through the protected constructor, and inflate
 * passes the layout id to the data binding library.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public abstract class InHomePromptOneBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView text4;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final TextView text5;

  @NonNull
  public final ImageView icon6;

  @NonNull
  public final TextView text6;

  /**
   * Parameters are positional and are not grouped by number: rootLayout sits between text3 and
   * text4, and icon5 comes before text5. A subclass must follow this parameter list, not the field
   * names.
   */
  protected InHomePromptOneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, ImageView icon1, ImageView icon2, ImageView icon3,
      ImageView icon4, TextView text1, TextView text2, TextView text3,
      ConstraintLayout rootLayout, TextView text4, ImageView icon5, TextView text5, ImageView icon6,
      TextView text6) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.rootLayout = rootLayout;
    this.text4 = text4;
    this.icon5 = icon5;
    this.text5 = text5;
    this.icon6 = icon6;
    this.text6 = text6;
  }

  @NonNull
  public static InHomePromptOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component from DataBindingUtil, which is null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InHomePromptOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding the library maps to in_home_prompt_one, cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.in_home_prompt_one, root, attachToRoot, component);
  }
}
