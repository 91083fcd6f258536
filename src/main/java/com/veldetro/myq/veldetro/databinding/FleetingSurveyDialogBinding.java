/*
 * Binds the survey dialog layout, which has no expressions. The public constructor maps ten slots
 * from the root: viewsWithIds places nine views in slots 1 to 9 and the root goes in slot 0. The
 * private constructor reorders those slots into the parent's parameter list and registers itself
 * on the root. Dirty-flag handling only marks and clears a single bit, so a bind pass changes no
 * views.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public class FleetingSurveyDialogBinding extends FleetingSurveyDialogBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * The slot numbers here are the indices the private constructor reads; changing one requires
     * the matching cast below to change with it.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.dismiss_arrow, 1);
        viewsWithIds.put(R.id.survey_header, 2);
        viewsWithIds.put(R.id.subtext_one, 3);
        viewsWithIds.put(R.id.dashed_separator, 4);
        viewsWithIds.put(R.id.subtext_two, 5);
        viewsWithIds.put(R.id.button_layout, 6);
        viewsWithIds.put(R.id.satisfied_button, 7);
        viewsWithIds.put(R.id.neutral_button, 8);
        viewsWithIds.put(R.id.could_be_better_button, 9);
    }
    // views
    private final ConstraintLayout rootLayout;

    public FleetingSurveyDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewsWithIds));
    }
    private FleetingSurveyDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the parent's parameters: buttonLayout 6, couldBeBetterButton 9,
        // dashedSeparator 4, dismissArrow 1, neutralButton 8, satisfiedButton 7, subtextOne 3,
        // subtextTwo 5, surveyHeader 2.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[6]
            , (MaterialButton) bindings[9]
            , (TextView) bindings[4]
            , (ImageView) bindings[1]
            , (MaterialButton) bindings[8]
            , (MaterialButton) bindings[7]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * True from construction until the first bind pass; the constructor's invalidateAll leaves the
     * flags at 0x1.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
