/*
 * Abstract holder for a full-screen landscape live-stream layout. It keeps ten views: mic,
 * snapshot and volume buttons, an actuator container, the root and controls constraint layouts, an
 * error container, a fullscreen icon, a progress bar and a VideoPlayerGLSurface. The constructor
 * copies each argument into a public final field, so the references stay fixed for the binding's
 * life. inflate fetches the default component, and inflateWithComponent inflates the landscape
 * layout into the given parent and casts the result. No data is bound here.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentLiveStreamFullScreenLandscapeBinding extends ViewDataBinding {

    public final com.google.android.material.button.MaterialButton btnMic;
    public final com.google.android.material.button.MaterialButton btnSnapshot;
    public final com.google.android.material.button.MaterialButton btnVolume;
    /**
     * Typed as plain View, so callers get only View methods on this container unless they cast it.
     */
    public final View containerGdoActuator;
    /**
     * Unlike bindings that keep their root private, this one exposes the root layout to callers.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    public final View containerLivestreamError;
    public final android.widget.ImageView fullscreenIconLandscape;
    public final androidx.constraintlayout.widget.ConstraintLayout controlsLayout;
    public final android.widget.ProgressBar progressBar;
    public final com.veldetro.myq.view.VideoPlayerGLSurface surfaceView;

    /**
     * Subclasses must supply all ten views in this order. The three buttons share one type and the
     * two layouts share another, so a swapped argument would not be caught by the compiler.
     */
    protected FragmentLiveStreamFullScreenLandscapeBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.button.MaterialButton micButton
        , com.google.android.material.button.MaterialButton snapshotButton
        , com.google.android.material.button.MaterialButton volumeButton
        , View gdoActuatorContainer
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , View liveStreamErrorContainer
        , android.widget.ImageView fullscreenIconLandscape
        , androidx.constraintlayout.widget.ConstraintLayout controlsLayout
        , android.widget.ProgressBar progressBar
        , com.veldetro.myq.view.VideoPlayerGLSurface surfaceView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.btnMic = micButton;
        this.btnSnapshot = snapshotButton;
        this.btnVolume = volumeButton;
        this.containerGdoActuator = gdoActuatorContainer;
        this.rootLayout = rootLayout;
        this.containerLivestreamError = liveStreamErrorContainer;
        this.fullscreenIconLandscape = fullscreenIconLandscape;
        this.controlsLayout = controlsLayout;
        this.progressBar = progressBar;
        this.surfaceView = surfaceView;
    }

    public static FragmentLiveStreamFullScreenLandscapeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentLiveStreamFullScreenLandscapeBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned view itself.
        return (FragmentLiveStreamFullScreenLandscapeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_live_stream_full_screen_landscape, root, attachToRoot, component);
    }
}
