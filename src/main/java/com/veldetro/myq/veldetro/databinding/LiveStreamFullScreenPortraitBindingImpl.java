/*
 * Concrete binding for a portrait full-screen live-stream layout: mapBindings fills a twelve-slot
 * array. Slots 2 to 11 go to the parent: three buttons, two containers, three arrow images, a
 * progress bar and a video surface. Slots 0 and 1, a card and a constraint layout, stay private.
 * No variables exist, so the lifecycle methods only set, test and clear one dirty flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class LiveStreamFullScreenPortraitBindingImpl extends FragmentLiveStreamFullScreenPortraitBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final com.google.android.material.card.MaterialCardView rootCard;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 0 and 1 have no entry here because they are the two views taken directly below.
        // The map starts at 2 and tops out at 11, hence the size 12.
        sViewsWithIds.put(R.id.container_livestream_error, 2);
        sViewsWithIds.put(R.id.container_gdo_actuator, 3);
        // This ID comes from another module's R class, so the layout must use that module's ID for
        // the surface view to land in slot 4.
        sViewsWithIds.put(com.renriza.mobilecorelibrary.R.id.surface_view, 4);
        sViewsWithIds.put(R.id.image_down_arrow, 5);
        sViewsWithIds.put(R.id.image_previous_arrow, 6);
        sViewsWithIds.put(R.id.image_next_arrow, 7);
        sViewsWithIds.put(R.id.btn_snapshot, 8);
        sViewsWithIds.put(R.id.btn_volume, 9);
        sViewsWithIds.put(R.id.btn_mic, 10);
        sViewsWithIds.put(R.id.progress_bar, 11);
    }

    public LiveStreamFullScreenPortraitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private LiveStreamFullScreenPortraitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Types repeat, so the order alone decides each field. Buttons go mic, snapshot, volume;
        // the actuator container comes before the error container; arrows go down, next, previous.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[10], (com.google.android.material.button.MaterialButton) bindings[8], (com.google.android.material.button.MaterialButton) bindings[9], (android.view.View) bindings[3], (android.view.View) bindings[2], (android.widget.ImageView) bindings[5], (android.widget.ImageView) bindings[7], (android.widget.ImageView) bindings[6], (android.widget.ProgressBar) bindings[11], (com.veldetro.myq.view.VideoPlayerGLSurface) bindings[4]
        );
        this.rootCard = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.rootCard.setTag(null);
        // Both the card and this layout are kept only as private fields, and the parent receives
        // neither.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);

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
