/*
 * Concrete binding that extends TwoPanelBinding and fills it with the views of one layout: two
 * images, two linear layouts and two text views. The constructor maps six slots and passes them to
 * the parent in its parameter order. It then clears the leftPanel tag and marks itself dirty. No
 * data is bound, so executeBindings only resets the flag.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import com.veldetro.android.liftmaster.myq.R;

public class MyDealerTracedBindingImpl extends TwoPanelBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        viewsWithIds = new android.util.SparseIntArray();
        // Slot 0, the root, has no id entry and is located by its binding tag.
        viewsWithIds.put(R.id.image_my_dealer_traced, 1);
        viewsWithIds.put(R.id.layout_text_my_dealer_traced, 2);
        viewsWithIds.put(R.id.text_info_my_dealer_traced, 3);
        viewsWithIds.put(R.id.text_add_my_dealer_traced, 4);
        viewsWithIds.put(R.id.image_close_my_dealer_traced, 5);
    }

    private long dirtyFlags = -1L;

    public MyDealerTracedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root plus the five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                6, includedLayouts, viewsWithIds));

    }

    private MyDealerTracedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent receives slots 5, 1, 0, 2, 4 and 3 in that order. Both ImageViews, both
        // LinearLayouts and both TextViews share types, so a wrong order would not fail a cast but
        // would hand the parent the wrong views.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        // initialize members
        this.leftPanel.setTag(null);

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
        // localFieldCount is 0, so no observed field exists and no change can request a rebind.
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
                // 0x1 is the only bit used, so this marks the binding dirty for the next pass.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
