package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

/**
 * Exposes the views of fragment_webview. It has no variables, so the web view and both progress
 * bars can be changed only through these fields.
 */
public abstract class WebViewFragmentBinding extends ViewDataBinding {
  public final ImageButton imageButton;
  public final ProgressBar progressBar1;
  public final ProgressBar progressBar2;
  public final WebView webView;
  public final RelativeLayout relativeLayout;

  protected WebViewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imageButton, ProgressBar progressBar1, ProgressBar progressBar2, WebView webView,
      RelativeLayout relativeLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageButton = imageButton;
    this.progressBar1 = progressBar1;
    this.progressBar2 = progressBar2;
    this.webView = webView;
    this.relativeLayout = relativeLayout;
  }

  public static WebViewFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebViewFragmentBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The view is added to root only when attachToRoot is true; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }
}
