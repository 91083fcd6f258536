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
 * Views of fragment_outage: the time stamp, title, message and up to three bullets with their images.
 */
public abstract class OutageBinding extends ViewDataBinding {
    @NonNull
    public final TextView timeStampText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView outageBulletOneImage;
    @NonNull
    public final TextView outageBulletOne;
    @NonNull
    public final ImageView outageBulletTwoImage;
    @NonNull
    public final TextView outageBulletTwo;
    @NonNull
    public final ImageView outageBulletThreeImage;
    @NonNull
    public final TextView outageBulletThree;

    protected OutageBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView timeStampText,
            TextView titleText,
            TextView subtitleText,
            ImageView outageBulletOneImage,
            TextView outageBulletOne,
            ImageView outageBulletTwoImage,
            TextView outageBulletTwo,
            ImageView outageBulletThreeImage,
            TextView outageBulletThree) {
        super(_bindingComponent, _root, _localFieldCount);
        this.timeStampText = timeStampText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.outageBulletOneImage = outageBulletOneImage;
        this.outageBulletOne = outageBulletOne;
        this.outageBulletTwoImage = outageBulletTwoImage;
        this.outageBulletTwo = outageBulletTwo;
        this.outageBulletThreeImage = outageBulletThreeImage;
        this.outageBulletThree = outageBulletThree;
    }

    @NonNull
    public static OutageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OutageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OutageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (OutageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_outage, root, attachToRoot, bindingComponent);
    }
}
