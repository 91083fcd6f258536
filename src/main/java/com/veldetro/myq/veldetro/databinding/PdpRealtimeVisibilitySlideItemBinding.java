package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of pdp_realtime_visibility_slide_item: the slide picture and its tag line, which the text variable sets.
 */
public abstract class PdpRealtimeVisibilitySlideItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView slideImage;
    @NonNull
    public final TextView slideText;
    @Nullable
    protected String mText;

    protected PdpRealtimeVisibilitySlideItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView slideImage,
            TextView slideText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.slideImage = slideImage;
        this.slideText = slideText;
    }

    public abstract void setText(@Nullable String text);

    @Nullable
    public String getText() {
        return mText;
    }

    @NonNull
    public static PdpRealtimeVisibilitySlideItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PdpRealtimeVisibilitySlideItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (PdpRealtimeVisibilitySlideItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.pdp_realtime_visibility_slide_item, root, attachToRoot, bindingComponent);
    }
}
