/*
 * Holds the views of a two-panel banner layout (a dismiss image, a second image, two linear panels
 * and two texts) for a subclass to fill once at construction.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TwoPanelBinding extends ViewDataBinding {
  public final ImageView btnDismiss;
  public final ImageView imageView2;
  public final LinearLayout leftPanel;
  public final LinearLayout bannerContent;
  public final TextView textView1;
  public final TextView txtMessage;

  /**
   * Parameters map by position: imageView1 to btnDismiss, linearLayout1 to leftPanel,
   * linearLayout2 to bannerContent, and textView2 to txtMessage.
   */
  protected TwoPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView1, ImageView imageView2, LinearLayout linearLayout1, LinearLayout linearLayout2,
      TextView textView1, TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDismiss = imageView1;
    this.imageView2 = imageView2;
    this.leftPanel = linearLayout1;
    this.bannerContent = linearLayout2;
    this.textView1 = textView1;
    this.txtMessage = textView2;
  }
}
