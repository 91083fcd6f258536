/*
 * Exposes the content and flash-overlay frames of the live-stream activity layout and inflates
 * that layout, returning the binding typed to this class.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class LiveStreamActivityBinding extends ViewDataBinding {
  public final FrameLayout content;
  public final FrameLayout flashOverlay;

  protected LiveStreamActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout content, FrameLayout screenshotFlash) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    // The overlay field is filled from the parameter named screenshotFlash, which matches the
    // screenshot_flash id that the subclass maps.
    this.flashOverlay = screenshotFlash;
  }

  public static LiveStreamActivityBinding inflate(LayoutInflater inflater) {
    return (LiveStreamActivityBinding)
        inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LiveStreamActivityBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root view is not attached
    // anywhere and the caller must place it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_live_stream, null, false, component);
  }
}
