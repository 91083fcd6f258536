/*
 * Exposes the views of the web-view layout (an image button, two progress bars, the WebView and
 * its container) and inflates that layout typed to this class.
 */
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

public abstract class WebViewBinding extends ViewDataBinding {
  public final ImageButton imageButton;
  public final ProgressBar fragmentWebviewProgressbarBar;
  public final ProgressBar fragmentWebviewProgressbarSpinner;
  public final WebView fragmentWebviewWebview;
  public final RelativeLayout webViewContainer;

  /**
   * Both progress bars share a type, so order decides which is which: progressBar1 becomes the bar
   * field and progressBar2 the spinner field.
   */
  protected WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imageButton, ProgressBar progressBar1, ProgressBar progressBar2, WebView webView,
      RelativeLayout relativeLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageButton = imageButton;
    this.fragmentWebviewProgressbarBar = progressBar1;
    this.fragmentWebviewProgressbarSpinner = progressBar2;
    this.fragmentWebviewWebview = webView;
    this.webViewContainer = relativeLayout;
  }

  public static WebViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Always passes DataBindingUtil's default component; a caller needing another component must
    // use the deprecated overload.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebViewBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates the fragment_webview layout; with attachToRoot true, the root is added to root as
    // it is inflated.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }
}
