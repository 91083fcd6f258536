package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of schedule_list_item: the schedule name and its time.
 */
public abstract class ScheduleItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView scheduleNameText;
    @NonNull
    public final TextView scheduleTimeText;

    protected ScheduleItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView scheduleNameText,
            TextView scheduleTimeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scheduleNameText = scheduleNameText;
        this.scheduleTimeText = scheduleTimeText;
    }

    @NonNull
    public static ScheduleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ScheduleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (ScheduleItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.schedule_list_item, root, attachToRoot, bindingComponent);
    }
}
