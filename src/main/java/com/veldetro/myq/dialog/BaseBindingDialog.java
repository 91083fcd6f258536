/*
 * DialogFragment base that keeps a map of views keyed by integer, which is emptied after the
 * superclass tears down the view, and offers a non-null check for data binding objects.
 */
package com.veldetro.myq.dialog;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseBindingDialog extends DialogFragment {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public void clearViews() {
        views.clear();
    }

    @NonNull
    public final <T extends ViewDataBinding> T requireBinding(T binding) {
        if (binding != null) {
            return binding;
        }
        // A null binding fails at once with IllegalArgumentException, so callers never receive
        // null.
        throw new IllegalArgumentException("Binding for the dialog is null".toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
