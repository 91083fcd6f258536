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
 * Views of pdp_purpose_built_feature_slide_item: the slide picture and its title, which the title variable sets.
 */
public abstract class PurposeBuiltFeatureSlideItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView slideImage;
    @NonNull
    public final TextView slideText;
    @Nullable
    protected String mTitle;

    protected PurposeBuiltFeatureSlideItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView slideImage,
            TextView slideText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.slideImage = slideImage;
        this.slideText = slideText;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static PurposeBuiltFeatureSlideItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PurposeBuiltFeatureSlideItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (PurposeBuiltFeatureSlideItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.pdp_purpose_built_feature_slide_item, root, attachToRoot, bindingComponent);
    }
}
