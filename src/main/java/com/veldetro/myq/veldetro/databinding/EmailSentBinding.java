/*
 * Fills a confirmation message with an email address. The constructor maps five views, clears
 * their layout tags and ends with invalidateAll, which sets bit 0x2 and schedules a first pass.
 * setEmail stores the address and sets bit 0x1. executeBindings takes and clears the flags under
 * the lock and, when either bit is set, formats ChangeEmailConfirmation with the current email
 * into confirmationText.
 */
package com.veldetro.myq.veldetro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.veldetro.android.liftmaster.myq.R;
import com.google.android.material.button.MaterialButton;

public class EmailSentBinding extends EmailSentBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Only three views are found by ID; slot 1, the confirmation text, is absent because it is
     * located through its binding tag instead.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.envelope, 2);
        viewsWithIds.put(R.id.email_sent, 3);
        viewsWithIds.put(R.id.done_button, 4);
    }
    // views
    private final FrameLayout rootLayout;

    public EmailSentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private EmailSentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            );
        // The binding tag that located confirmationText is cleared once the view is held in a
        // field.
        this.confirmationText.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void setEmail(String Email) {
        this.email = Email;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are notified with property id 18, then a rebind is requested so the text
        // follows the new value on the next pass.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setEmail arriving mid-pass sets a fresh
            // bit and schedules another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String email = this.email;
        java.lang.String confirmationTextJavaLangObjectNullJavaLangObjectemailConfirmationEMail = null;

        if ((dirtyFlags & 0x3L) != 0) {
            confirmationTextJavaLangObjectNullJavaLangObjectemailConfirmationEMail = confirmationText.getResources().getString(R.string.ChangeEmailConfirmation, email);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.confirmationText, confirmationTextJavaLangObjectNullJavaLangObjectemailConfirmationEMail);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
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
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
