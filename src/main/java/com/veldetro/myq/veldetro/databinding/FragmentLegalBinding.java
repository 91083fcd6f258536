/*
 * Abstract binding for the fragment_legal layout that exposes four RelativeLayout rows and four
 * TextViews, plus one bindable variable of type AccountViewModel. The subclass implements
 * setViewModel. Setting the model is what gives the bound text its value on the next binding pass.
 * getViewModel returns whatever was last stored, which is null until setViewModel is called.
 * Inflation goes through the library with the default component unless the caller supplies one.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.account.AccountViewModel;

public abstract class FragmentLegalBinding extends ViewDataBinding {
  public final RelativeLayout agreementTermsLayout;

  public final RelativeLayout legalDisclaimerLayout;

  public final RelativeLayout oneTrustLayout;

  public final RelativeLayout privacyStatementLayout;

  public final TextView disclaimerText;

  public final TextView licenseText;

  public final TextView oneTrustText;

  public final TextView privacyText;

  /**
   * Protected so that the subclass can write it in setViewModel and read it in executeBindings.
   */
  protected AccountViewModel viewModel;

  protected FragmentLegalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout agreementTermsLayout, RelativeLayout legalDisclaimerLayout,
      RelativeLayout oneTrustLayout, RelativeLayout privacyStatementLayout, TextView disclaimerText,
      TextView licenseText, TextView oneTrustText, TextView privacyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreementTermsLayout = agreementTermsLayout;
    this.legalDisclaimerLayout = legalDisclaimerLayout;
    this.oneTrustLayout = oneTrustLayout;
    this.privacyStatementLayout = privacyStatementLayout;
    this.disclaimerText = disclaimerText;
    this.licenseText = licenseText;
    this.oneTrustText = oneTrustText;
    this.privacyText = privacyText;
  }

  public static FragmentLegalBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLegalBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<FragmentLegalBinding>inflateInternal(inflater, R.layout.fragment_legal, root, attachToRoot, component);
  }

  /**
   * Implementations must store the model and request a rebind, because the views read it only
   * while bindings execute.
   */
  public abstract void setViewModel(AccountViewModel viewModel);

  /**
   * Returns null before the first setViewModel call, or after a null has been passed in.
   */
  public AccountViewModel getViewModel() {
    return viewModel;
  }
}
