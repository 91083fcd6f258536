/*
 * Binds a screen holding a ViewPager2 and an included pdp_app_bar layout, whose child binding is
 * productOverviewPageToolbar. setSubtitle and setPageTitle each store a string, mark a dirty bit
 * and request a rebind. executeBindings pushes the marked values into the toolbar and then flushes
 * the toolbar's own bindings. invalidateAll, hasPendingBindings and setLifecycleOwner also forward
 * to the child.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.veldetro.android.liftmaster.myq.R;

public class FeatureCatalogBindingImpl extends FragmentPdpStartDestinationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // bits: 0x1 app bar, 0x2 pageSubtitle, 0x4 pageTitle, 0x8 full rebind
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Registers the pdp_app_bar include under the root (slot 0), so mapBindings builds a child
        // binding for it and stores that binding, not a view, at slot 1.
        sIncludes.setIncludes(0, new String[]{"pdp_app_bar"}, new int[]{1}, new int[]{R.layout.pdp_app_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.featureCatalogPager, 2);
    }

    public FeatureCatalogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FeatureCatalogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, is reserved, and onFieldChange treats it as the included toolbar.
        // Slot 2 is the pager and slot 1 is the child binding.
        super(bindingComponent, root, 1
                , (ViewPager2) bindings[2], (ItemCardBaseBinding) bindings[1]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(this.productOverviewPageToolbar);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-rebind bit is needed, because the 0xa and 0xc masks in executeBindings
            // both include 0x8, so every toolbar setter runs.
            mDirtyFlags = 0x8L;
        }
        productOverviewPageToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (productOverviewPageToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onPdpAppBarChanged((ItemCardBaseBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only property id 0 of the toolbar sets bit 0x1 and reports a change. Any other id returns
     * false and leaves the flags alone.
     */
    private boolean onPdpAppBarChanged(ItemCardBaseBinding PdpAppBar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        productOverviewPageToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setSubtitle(@Nullable String PageSubtitle) {
        // The value is stored, bit 0x2 is marked and observers are notified. The toolbar only sees
        // the value when executeBindings runs after the requested rebind.
        this.mPageSubtitle = PageSubtitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setPageTitle(@Nullable String PageTitle) {
        this.mPageTitle = PageTitle;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a setter that runs during this pass
            // sets fresh bits and schedules another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        String pageSubtitleJavaLangString = mPageSubtitle;
        String pageTitleJavaLangString = mPageTitle;
        // local variables
        boolean PageSubtitleJavaLangObjectNull = false;
        String pageSubtitleOrEmpty = null;

        // determine field values
        if ((dirtyFlags & 0xaL) != 0) {
            // read pageSubtitle != null

            PageSubtitleJavaLangObjectNull = (pageSubtitleJavaLangString) != (null);

            if ((dirtyFlags & 0xaL) != 0) {
                if (PageSubtitleJavaLangObjectNull) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // Example: after setSubtitle(null) the flags are 0x2, which matches 0xa, so the check
            // is false and the title is an empty string. After setSubtitle("Abc") the check is
            // true and the title is "Abc".
            pageSubtitleOrEmpty = PageSubtitleJavaLangObjectNull ? pageSubtitleJavaLangString : "";
        }

        // These two flags are constants, so they are written only on a full rebind, which the
        // constructor's invalidateAll guarantees at least once.
        if ((dirtyFlags & 0x8L) != 0) {

            this.productOverviewPageToolbar.setShowCancel(true);
            this.productOverviewPageToolbar.setShowHeader(true);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The primary flag follows only the null check, so an empty subtitle string still
            // shows it.
            this.productOverviewPageToolbar.setShowPrimary(PageSubtitleJavaLangObjectNull);
            this.productOverviewPageToolbar.setTitle(pageSubtitleOrEmpty);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.productOverviewPageToolbar.setSubtitle(pageTitleJavaLangString);
        }
        androidx.databinding.ViewDataBinding.executeBindingsOn(productOverviewPageToolbar);
    }

}
