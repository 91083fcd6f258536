package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.view.VideoPlayerGLSurface;

/**
 * Exposes the views of fragment_live_stream by name. Each field is final and set once here. The
 * eighteen view parameters must stay in the order LiveStreamFragmentBindingImpl passes them.
 */
public abstract class FragmentLiveStreamBinding extends ViewDataBinding {
  public final ConstraintLayout controlsContainer;
  public final ConstraintLayout containerActuator;
  public final View gdoActuatorDivider;
  public final ConstraintLayout containerLivestreamError;
  public final View containerSettingsLine;
  public final CardView deviceDetailsCardView;
  public final View deviceDetailsSeparator;
  public final ImageView dismissIcon;
  public final ImageView lastFrameView;
  public final ImageView lastFrame;
  public final ProgressBar progressBar;
  /**
   * The layout must declare VideoPlayerGLSurface for this view, or the cast in the subclass
   * constructor fails.
   */
  public final VideoPlayerGLSurface surfaceView;
  public final TextView deviceNameText;
  public final TextView deviceStateText;
  public final TextView tvMic;
  public final TextView tvSettings;
  public final TextView tvSnapshot;
  public final TextView tvVolume;

  /**
   * _localFieldCount is the number of observed fields; the subclass passes 0.
   */
  protected FragmentLiveStreamBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout containerControls, ConstraintLayout containerGdoActuator,
      View containerGdoActuatorLine, ConstraintLayout containerLivestreamError,
      View containerSettingsLine, CardView deviceDetailsCardView, View deviceDetailsSeparator,
      ImageView dismissIcon, ImageView fullscreenIcon, ImageView lastFrame, ProgressBar progressBar,
      VideoPlayerGLSurface surfaceView, TextView tvDeviceName, TextView tvDeviceState, TextView tvMic,
      TextView tvSettings, TextView tvSnapshot, TextView tvVolume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controlsContainer = containerControls;
    this.containerActuator = containerGdoActuator;
    this.gdoActuatorDivider = containerGdoActuatorLine;
    this.containerLivestreamError = containerLivestreamError;
    this.containerSettingsLine = containerSettingsLine;
    this.deviceDetailsCardView = deviceDetailsCardView;
    this.deviceDetailsSeparator = deviceDetailsSeparator;
    this.dismissIcon = dismissIcon;
    this.lastFrameView = fullscreenIcon;
    this.lastFrame = lastFrame;
    this.progressBar = progressBar;
    this.surfaceView = surfaceView;
    this.deviceNameText = tvDeviceName;
    this.deviceStateText = tvDeviceState;
    this.tvMic = tvMic;
    this.tvSettings = tvSettings;
    this.tvSnapshot = tvSnapshot;
    this.tvVolume = tvVolume;
  }

  /**
   * Shortcut for inflateWithComponent with the default component from DataBindingUtil.
   */
  public static FragmentLiveStreamBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return (FragmentLiveStreamBinding)
        inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout parameters. The inflated view is also added to root when attachToRoot is
   * true.
   */
  @Deprecated
  public static FragmentLiveStreamBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_live_stream, root, attachToRoot, component);
  }
}
