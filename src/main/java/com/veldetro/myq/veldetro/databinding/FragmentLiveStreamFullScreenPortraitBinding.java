package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of R.layout.fragment_live_stream_full_screen_portrait, final and set once in the
 * constructor.
 */
public abstract class FragmentLiveStreamFullScreenPortraitBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.button.MaterialButton btnMic;
    @NonNull
    public final com.google.android.material.button.MaterialButton btnSnapshot;
    @NonNull
    public final com.google.android.material.button.MaterialButton btnVolume;
    /**
     * The two containers are typed as plain View, so callers can rely only on View methods.
     */
    @NonNull
    public final View containerGdoActuator;
    @NonNull
    public final View containerLivestreamError;
    @NonNull
    public final android.widget.ImageView imageDownArrow;
    @NonNull
    public final android.widget.ImageView imageNextArrow;
    @NonNull
    public final android.widget.ImageView imagePreviousArrow;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final com.veldetro.myq.view.VideoPlayerGLSurface surfaceView;

    /**
     * Parameter order must match the subclass call. Three MaterialButtons share a type, so a swap
     * would still compile.
     */
    protected FragmentLiveStreamFullScreenPortraitBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, com.google.android.material.button.MaterialButton buttonMic, com.google.android.material.button.MaterialButton buttonSnapshot, com.google.android.material.button.MaterialButton buttonVolume, View containerGdoActuator, View containerLivestreamError, android.widget.ImageView imageDownArrow, android.widget.ImageView imageNextArrow, android.widget.ImageView imagePreviousArrow, android.widget.ProgressBar progressBar, com.veldetro.myq.view.VideoPlayerGLSurface surfaceView) {
        super(bindingComponent, root, localFieldCount);
        this.btnMic = buttonMic;
        this.btnSnapshot = buttonSnapshot;
        this.btnVolume = buttonVolume;
        this.containerGdoActuator = containerGdoActuator;
        this.containerLivestreamError = containerLivestreamError;
        this.imageDownArrow = imageDownArrow;
        this.imageNextArrow = imageNextArrow;
        this.imagePreviousArrow = imagePreviousArrow;
        this.progressBar = progressBar;
        this.surfaceView = surfaceView;
    }

    @NonNull
    public static FragmentLiveStreamFullScreenPortraitBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLiveStreamFullScreenPortraitBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on this layout's binding extending this class. Any other layout id would
        // throw ClassCastException.
        return ((FragmentLiveStreamFullScreenPortraitBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_live_stream_full_screen_portrait, root, attachToRoot, bindingComponent));
    }
}
