/*
 * Dialog that inflates the SDK's content dialog layout and shows it as its content, using the
 * theme passed by the caller.
 */
package myq.sdk.common.misc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import myq.sdk.res.SdkResources.SdkLayouts;

/**
 * A class that represents a simple dialog with a LinearLayout container
 */
public class ContentDialog extends Dialog {
    public ContentDialog(Context context, int theme) {
        super(context, theme);
        View dialogView = View.inflate(context, SdkLayouts.INSTANCE.getContentDialogLayout(), null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The inflated view fills the dialog's width, and its height wraps its content.
        this.addContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
