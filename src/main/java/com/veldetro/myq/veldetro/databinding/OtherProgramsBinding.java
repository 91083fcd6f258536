/*
 * Holds the views of the dealer other programs layout: a setup button, and a radio group with two
 * radio buttons. It also supplies static inflate methods that create the binding through the data
 * binding library.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

public abstract class OtherProgramsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton fragmentDealerOtherDeviceSetupBtn;

  @NonNull
  public final MaterialRadioButton dishRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final MaterialRadioButton safeHavenRadioButton;

  /**
   * Views are stored by position, and deviceSetupButton is kept in the field
   * fragmentDealerOtherDeviceSetupBtn. Subclasses must follow the parameter order rather than the
   * field names.
   */
  protected OtherProgramsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton deviceSetupButton, MaterialRadioButton dishRadioButton,
      RadioGroup radioGroup, MaterialRadioButton safeHavenRadioButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentDealerOtherDeviceSetupBtn = deviceSetupButton;
    this.dishRadioButton = dishRadioButton;
    this.radioGroup = radioGroup;
    this.safeHavenRadioButton = safeHavenRadioButton;
  }

  @NonNull
  public static OtherProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OtherProgramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_dealer_other_programs and returns the binding the library maps to it, cast
    // to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_dealer_other_programs, root, attachToRoot, component);
  }
}
