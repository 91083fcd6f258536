package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_announcement_carousel_content: the animation shown on one carousel page.
 */
public abstract class AnnouncementCarouselContentBinding extends ViewDataBinding {
    @NonNull
    public final LottieAnimationView animationView;

    protected AnnouncementCarouselContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LottieAnimationView animationView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animationView = animationView;
    }

    @NonNull
    public static AnnouncementCarouselContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AnnouncementCarouselContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (AnnouncementCarouselContentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_announcement_carousel_content, root, attachToRoot, bindingComponent);
    }
}
