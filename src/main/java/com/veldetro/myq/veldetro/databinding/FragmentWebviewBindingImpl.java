/*
 * Concrete binding for a web-view screen that extends WebViewBinding and binds no data. It maps
 * five slots, then passes the close button, two progress bars, the web view and the container to
 * the parent in that order. It then clears the container's tag and marks itself dirty.
 * executeBindings only resets the flag, so hasPendingBindings is true just until the first pass
 * after each invalidateAll.
 */
package com.veldetro.myq.veldetro.databinding;

import android.view.View;

import com.veldetro.android.liftmaster.myq.R;

public class FragmentWebviewBindingImpl extends WebViewBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includedLayouts = null;
        viewsWithIds = new android.util.SparseIntArray();
        // Slot 0, the root container, has no id entry and is found by its binding tag.
        viewsWithIds.put(R.id.fragment_webview_webview, 1);
        viewsWithIds.put(R.id.fragment_webview_progressbar_spinner, 2);
        viewsWithIds.put(R.id.fragment_webview_progressbar_bar, 3);
        viewsWithIds.put(R.id.fragment_webview_button_close, 4);
    }

    private long dirtyFlags = -1L;

    public FragmentWebviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus the four id-mapped views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                5, includedLayouts, viewsWithIds));

    }

    private FragmentWebviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 2 are both ProgressBars, so swapping them would still compile and cast, but
        // the parent would receive the bars the wrong way round.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[4]
                , (android.widget.ProgressBar) bindings[3]
                , (android.widget.ProgressBar) bindings[2]
                , (android.webkit.WebView) bindings[1]
                , (android.widget.RelativeLayout) bindings[0]
        );
        // initialize members
        this.webViewContainer.setTag(null);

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
        // With no observable fields, no data change can ever request a rebind here.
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
                // 0x1 is the only bit used, so assigning it is enough to mark the binding dirty.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
