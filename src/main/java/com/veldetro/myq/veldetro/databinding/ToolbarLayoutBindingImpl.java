/*
 * Binds a toolbar-style layout to the Boolean flags and the subtitle held in its superclass. Each
 * flag setter stores its value, ORs one bit into mDirtyFlags under the lock, notifies observers by
 * property id and requests a rebind. executeBindings later takes and clears all bits at once and
 * updates only the views whose mask matches. Every mask includes 0x40, the bit invalidateAll sets,
 * so the first pass after construction updates every bound view. safeUnbox turns the flags into
 * VISIBLE or GONE, and the subtitle is copied into primaryText.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;

public class ToolbarLayoutBindingImpl extends ItemCardBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the four views without expressions are listed here. Slots 1 to 4 hold views that
        // carry binding expressions, which mapBindings finds by their binding tags, and slot 0 is
        // the root, giving 9 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_toolbar, 5);
        sViewsWithIds.put(R.id.toolbarTitle, 6);
        sViewsWithIds.put(R.id.startBarrier, 7);
        sViewsWithIds.put(R.id.endBarrier, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // variables
    private long mDirtyFlags = -1L;

    public ToolbarLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ToolbarLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order; the setTag(null) calls below then clear
        // the mapping tags from the root and the four expression views.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatButton) bindings[4]
                , (androidx.constraintlayout.widget.Barrier) bindings[8]
                , (androidx.appcompat.widget.Toolbar) bindings[5]
                , (androidx.constraintlayout.widget.Barrier) bindings[7]
                , (com.google.android.material.imageview.ShapeableImageView) bindings[1]
                , (com.google.android.material.imageview.ShapeableImageView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[6]
        );
        this.actionButton.setTag(null);
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        this.closeButton.setTag(null);
        this.secondaryImage.setTag(null);
        this.primaryText.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the bit for a full pass, and it is in every mask executeBindings checks,
                // so all five updates run.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Bit 0x8 selects the 0x48 branch: with TRUE, closeButton becomes VISIBLE on the next pass,
     * and with null or FALSE it becomes GONE.
     */
    @Override
    public void setShowCancel(@Nullable java.lang.Boolean ShowCancel) {
        this.showCancel = ShowCancel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Bit 0x1 selects the 0x41 branch, which sets secondaryImage's visibility.
     */
    @Override
    public void setShowHeader(@Nullable java.lang.Boolean ShowHeader) {
        this.showHeader = ShowHeader;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    /**
     * Stores the value in showSecondary and sets 0x20, so the 0x60 branch applies it to
     * primaryText's visibility. The showPrimary field, which drives actionButton, is not changed
     * here.
     */
    @Override
    public void setShowPrimary(@Nullable java.lang.Boolean ShowPrimary) {
        this.showSecondary = ShowPrimary;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Bit 0x2 selects the 0x42 branch, which writes the subtitle into primaryText through
     * TextViewBindingAdapter.
     */
    @Override
    public void setSubtitle(@Nullable java.lang.String SubtitleText) {
        this.subtitle = SubtitleText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Only stores the value: it sets no dirty bit and requests no rebind, and executeBindings does
     * not read title.
     */
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.title = Title;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock lets setters on other threads mark bits for
        // the next pass while this one runs.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean showHeader = this.showHeader;
        java.lang.String subtitle = this.subtitle;
        java.lang.Boolean showPrimary = this.showPrimary;
        java.lang.Boolean showCancel = this.showCancel;
        java.lang.Boolean showSecondary = this.showSecondary;

        int showHeaderAndroidViewViewGONEShowHeaderViewGONEViewVISIBLE = 0;
        int showPrimaryViewVISIBLEViewGONE = 0;
        int showCancelViewVISIBLEViewGONE = 0;
        int showSecondaryViewGONEViewVISIBLE = 0;
        boolean showHeaderJavaLangBooleanFalse = false;
        boolean showPrimaryJavaLangBooleanFalse = false;
        boolean showSecondaryJavaLangBooleanFalse = false;
        boolean showCancelJavaLangBooleanFalse = false;

        // Runs for a full pass or after setShowHeader. safeUnbox turns a null Boolean into false,
        // so null gives GONE. Example: with dirty 0x1 and showHeader TRUE, secondaryImage gets
        // VISIBLE and the other branches are skipped.
        if ((dirtyFlags & 0x41L) != 0) {
            showHeaderJavaLangBooleanFalse = ViewDataBinding.safeUnbox(showHeader);
            if ((dirtyFlags & 0x41L) != 0) {
                if(showHeaderJavaLangBooleanFalse) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }


                // read ShowHeader ? View.VISIBLE : View.GONE
                showHeaderAndroidViewViewGONEShowHeaderViewGONEViewVISIBLE = ((showHeaderJavaLangBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs on a full pass through 0x40 or when bit 0x4 is set; the setters here set only 0x1,
        // 0x2, 0x8 and 0x20.
        if ((dirtyFlags & 0x44L) != 0) {
            showPrimaryJavaLangBooleanFalse = ViewDataBinding.safeUnbox(showPrimary);
            if ((dirtyFlags & 0x44L) != 0) {
                if(showPrimaryJavaLangBooleanFalse) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read ShowPrimary ? View.VISIBLE : View.GONE
                showPrimaryViewVISIBLEViewGONE = ((showPrimaryJavaLangBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x48L) != 0) {
            showCancelJavaLangBooleanFalse = ViewDataBinding.safeUnbox(showCancel);
            if ((dirtyFlags & 0x48L) != 0) {
                if(showCancelJavaLangBooleanFalse) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read ShowCancel ? View.VISIBLE : View.GONE
                showCancelViewVISIBLEViewGONE = ((showCancelJavaLangBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x60L) != 0) {
            showSecondaryJavaLangBooleanFalse = ViewDataBinding.safeUnbox(showSecondary);
            if ((dirtyFlags & 0x60L) != 0) {
                if(showSecondaryJavaLangBooleanFalse) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read ShowSecondary ? View.VISIBLE : View.GONE
                showSecondaryViewGONEViewVISIBLE = ((showSecondaryJavaLangBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each view is updated only when its mask matches, so a pass triggered by one setter
        // leaves the other views as they were.
        if ((dirtyFlags & 0x44L) != 0) {

            this.actionButton.setVisibility(showPrimaryViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.closeButton.setVisibility(showCancelViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            this.secondaryImage.setVisibility(showHeaderAndroidViewViewGONEShowHeaderViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryText, subtitle);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            this.primaryText.setVisibility(showSecondaryViewGONEViewVISIBLE);
        }
    }
}
