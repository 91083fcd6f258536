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
import androidx.recyclerview.widget.RecyclerView;
import com.veldetro.android.liftmaster.myq.R;

/**
 * Views of fragment_select_remote_rename: the message and the list of remotes.
 */
public abstract class TextMessageRecyclerBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;
    @NonNull
    public final RecyclerView recyclerView;

    protected TextMessageRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView messageText,
            RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageText = messageText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static TextMessageRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TextMessageRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent) {
        return (TextMessageRecyclerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_remote_rename, root, attachToRoot, bindingComponent);
    }
}
