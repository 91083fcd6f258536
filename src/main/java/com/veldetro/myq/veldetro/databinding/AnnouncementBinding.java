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
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.button.MaterialButton;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_announcement: the header, the carousel pager with its arrows and caption, and the call-to-action button.
 */
public abstract class AnnouncementBinding extends ViewDataBinding {
    @NonNull
    public final ImageView downArrowImage;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final TextView headlineText;
    @NonNull
    public final ViewPager2 pager;
    @NonNull
    public final TextView captionText;
    @NonNull
    public final ImageView previousArrowImage;
    @NonNull
    public final ImageView nextArrowImage;
    @NonNull
    public final MaterialButton ctaButton;

    protected AnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView downArrowImage,
            TextView headerText,
            TextView headlineText,
            ViewPager2 pager,
            TextView captionText,
            ImageView previousArrowImage,
            ImageView nextArrowImage,
            MaterialButton ctaButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.downArrowImage = downArrowImage;
        this.headerText = headerText;
        this.headlineText = headlineText;
        this.pager = pager;
        this.captionText = captionText;
        this.previousArrowImage = previousArrowImage;
        this.nextArrowImage = nextArrowImage;
        this.ctaButton = ctaButton;
    }

    @NonNull
    public static AnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (AnnouncementBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_announcement, root, attachToRoot, bindingComponent);
    }
}
