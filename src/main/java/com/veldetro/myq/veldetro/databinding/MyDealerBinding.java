/*
 * Builds the binding for the dealer screen, which contains an included layout with its own
 * binding. mapBindings inflates that include into slot 2, and the constructor registers it as a
 * contained binding. Every lifecycle call is forwarded: invalidateAll invalidates both,
 * hasPendingBindings checks both, and executeBindings runs the included one after clearing its own
 * flags. A change reported by the included binding sets this binding's own dirty bit through
 * onFieldChange.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class MyDealerBinding extends FragmentMyDealerBinding {
    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        // Sized to the 10 slots mapBindings returns; only slot 1, the content container, holds an
        // include.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The include inside slot 1 becomes slot 2 and is inflated from
        // view_my_dealer_traced_banner, so bindings[2] holds a binding object, not a View.
        sIncludes.setIncludes(1, new String[] {"view_my_dealer_traced_banner"}, new int[] {2}, new int[] {R.layout.view_my_dealer_traced_banner});
    }

    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Id slots start at 3, because 0 is the root, 1 is the tagged content container and 2 is
        // the include.
        sViewsWithIds.put(R.id.my_dealer_scrollview, 3);
        sViewsWithIds.put(R.id.my_dealer_view_dealer_sticker, 4);
        sViewsWithIds.put(R.id.my_dealer_txt_learn_about_myq_diagnostics, 5);
        sViewsWithIds.put(R.id.my_dealer_txt_other_programs, 6);
        sViewsWithIds.put(R.id.my_dealer_txt_device_setup, 7);
        sViewsWithIds.put(R.id.my_dealer_btn_add_new_dealer, 8);
        sViewsWithIds.put(R.id.my_dealer_progress_bar, 9);
    }

    /**
     * The parent constructor has no root parameter, so the root is held here.
     */
    private final android.widget.RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public MyDealerBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private MyDealerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1: the included banner binding is the one observed field,
        // handled as localFieldId 0 in onFieldChange.
        super(bindingComponent, root, 1
                , (com.google.android.material.button.MaterialButton) bindings[8]
                , (android.widget.ProgressBar) bindings[9]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.ScrollView) bindings[3]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (com.veldetro.myq.view.DealerStickerView) bindings[4]
                , (TwoPanelBinding) bindings[2]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The content container was found by its marker tag, so that tag is cleared too.
        this.contentLayout.setTag(null);
        // Makes this binding the container of the banner binding, so the banner's rebind requests
        // route through this one.
        setContainedBinding(myDealerViewTracedDealerBanner);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are read under the lock and the banner's outside it; either being set
            // means work is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (myDealerViewTracedDealerBanner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the invalidate-all bit. 0x1 is reserved for banner changes and is set in
            // onChangeTracedBanner.
            mDirtyFlags = 0x2L;
        }
        myDealerViewTracedDealerBanner.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Executes the banner's pending bindings in the same pass as this binding.
        ViewDataBinding.executeBindingsOn(myDealerViewTracedDealerBanner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTracedBanner((TwoPanelBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTracedBanner(TwoPanelBinding tracedBanner, int fieldId) {
        // Only fieldId 0 sets the 0x1 bit and returns true, which asks the runtime to rebind. Any
        // other id returns false and is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
}
