/*
 * Abstract binding for a layout whose only exposed view is a RecyclerView, stored in a public
 * final field by the constructor. inflate fetches the default component, and inflateWithComponent
 * inflates the layout into the given parent and casts the result. No adapter or data is set here.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public abstract class FragmentWhatIsNewBinding extends ViewDataBinding {

    public final androidx.recyclerview.widget.RecyclerView whatIsNewList;

    protected FragmentWhatIsNewBinding(Object bindingComponent, View root, int localFieldCount
        , androidx.recyclerview.widget.RecyclerView whatIsNewList
    ) {
        super(bindingComponent, root, localFieldCount);
        this.whatIsNewList = whatIsNewList;
    }

    public static FragmentWhatIsNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentWhatIsNewBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true the list's layout is added to root immediately. With false, root
        // only supplies layout parameters.
        return (FragmentWhatIsNewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_what_is_new, root, attachToRoot, component);
    }
}
