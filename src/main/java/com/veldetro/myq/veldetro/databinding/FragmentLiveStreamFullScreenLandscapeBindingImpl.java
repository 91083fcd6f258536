/*
 * Concrete binding for the landscape live-stream layout that only looks up views and binds no
 * data. Its constructor asks mapBindings for ten slots, with slot 0 as the root and slot 1 as the
 * controls layout. It passes them to the parent in that class's parameter order, clears the two
 * layouts' tags and marks itself dirty. executeBindings only resets the flag, so pending state
 * lasts from invalidateAll to the next pass.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentLiveStreamFullScreenLandscapeBindingImpl extends FragmentLiveStreamFullScreenLandscapeBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        viewsWithIds = new android.util.SparseIntArray();
        // Slots 0 and 1 have no entries, so the root and controls layouts are found by binding
        // tag. The surface view's id comes from another module's R class, not the app's own.
        viewsWithIds.put(R.id.container_livestream_error, 2);
        viewsWithIds.put(R.id.container_gdo_actuator, 3);
        viewsWithIds.put(com.renriza.mobilecorelibrary.R.id.surface_view, 4);
        viewsWithIds.put(R.id.fullscreen_icon_landscape, 5);
        viewsWithIds.put(R.id.btn_snapshot, 6);
        viewsWithIds.put(R.id.btn_volume, 7);
        viewsWithIds.put(R.id.btn_mic, 8);
        viewsWithIds.put(R.id.progress_bar, 9);
    }

    private long dirtyFlags = -1L;

    public FragmentLiveStreamFullScreenLandscapeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                10, includedLayouts, viewsWithIds));

    }

    private FragmentLiveStreamFullScreenLandscapeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments must follow the parent's order, for example slot 8 (mic) first and slot 6
        // (snapshot) second. The three MaterialButtons share a type, so a mix-up would not fail a
        // cast and would silently swap buttons.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[8]
                , (com.google.android.material.button.MaterialButton) bindings[6]
                , (com.google.android.material.button.MaterialButton) bindings[7]
                , (android.view.View) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.view.View) bindings[2]
                , (android.widget.ImageView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.ProgressBar) bindings[9]
                , (com.veldetro.myq.view.VideoPlayerGLSurface) bindings[4]
        );
        // initialize members
        this.rootLayout.setTag(null);
        // Only the two layouts are cleared, since they are the views located by tag instead of by
        // id.
        this.controlsLayout.setTag(null);

        // This ties the root view to this binding so the binding can later be looked up from the
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId
            ,Object object
            , int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }

        return;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only bit used, so assigning it marks the binding dirty.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
