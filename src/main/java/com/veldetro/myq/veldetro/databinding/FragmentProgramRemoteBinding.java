/*
 * Gives typed access to three views of a program-remote screen: a next button, a state image and a
 * message text. A subclass supplies them through the constructor, and inflate creates the binding
 * from R.layout.fragment_program_remote.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentProgramRemoteBinding extends ViewDataBinding {
    /**
     * The nextButton parameter is stored in the field buttonNext. The subclass fills the three
     * parameters from slots 3, 2 and 1, in that order.
     */
    protected FragmentProgramRemoteBinding(Object bindingComponent, View root, int localFieldCount
        , com.google.android.material.button.MaterialButton nextButton
        , android.widget.ImageView stateImage
        , android.widget.TextView messageText) {
        super(bindingComponent, root, localFieldCount);
        this.buttonNext = nextButton;
        this.stateImage = stateImage;
        this.messageText = messageText;
    }
    @NonNull
    public final com.google.android.material.button.MaterialButton buttonNext;
    @NonNull
    public final android.widget.ImageView stateImage;
    @NonNull
    public final android.widget.TextView messageText;
    @NonNull
    public static FragmentProgramRemoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentProgramRemoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root
        , boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal returns a ViewDataBinding, and the cast narrows it to this type.
        return (FragmentProgramRemoteBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_program_remote, root, attachToRoot, bindingComponent);
    }
}
