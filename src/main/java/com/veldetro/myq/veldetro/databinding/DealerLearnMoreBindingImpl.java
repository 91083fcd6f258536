/*
 * Concrete binding for the dealer learn-more layout: mapBindings fills a nine-slot array from the
 * inflated tree. Slots 1 to 8 go to the parent's public view fields, and slot 0 is kept as the
 * private root LinearLayout. The layout has no variables or observed fields, so the only state is
 * mDirtyFlags: invalidateAll sets it and requests a rebind, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class DealerLearnMoreBindingImpl extends DealerLearnMoreBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Starts with every bit set, so the binding already counts as dirty before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each value is the array slot that mapBindings writes that view to. Slot 0 is the root,
        // so indices start at 1 and the size 9 passed below is the highest index plus one.
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_close_button, 1);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_description_title, 2);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_description_subtitle, 3);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_description_tv, 4);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_spinner, 5);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_web_view_player, 6);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_add_button, 7);
        sViewsWithIds.put(R.id.fragment_dealer_learn_more_txt_note, 8);
    }

    public DealerLearnMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private DealerLearnMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are picked by index to fit the parent's parameter order: for example, slot 7 (add
        // button) comes first and slot 3 (subtitle) comes before slot 2 (title). The 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[7], (android.widget.ImageView) bindings[1], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[4], (android.widget.ProgressBar) bindings[5], (android.widget.TextView) bindings[8], (com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView) bindings[6]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        // setRootTag stores this binding on the root view so it can later be fetched from that
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

}
