/*
 * Shows and dismisses dialogs and toasts for a single Activity that is given once at construction.
 * Three fields track the latest indeterminate progress dialog, the latest themed loading dialog
 * and the latest stored alert. The progress and loading methods call dismissAllDialogs before
 * creating a new dialog, so a new one replaces whatever was tracked; the alert methods only
 * overwrite alertDialog. Resource-id overloads resolve text through getStringRes or
 * getFormattedString, which turn an id of zero or below into null, and then delegate to the String
 * versions. Several shortcuts forward to the DialogHelper singleton instead of using these fields.
 */
package myq.sdk.common.misc.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.veldetro.utility.helpers.Logger;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.view.ContentDialog;
import myq.sdk.res.SdkResources;

public class DialogHelper2 {
    // Data

    private ProgressDialog progressDialog;
    /**
     * Shared by the normal and the blocking loading dialogs, which differ only in theme, so
     * showing one replaces the other.
     */
    private ContentDialog loadingDialog;
    /**
     * Holds the last alert built by a method that stores its result; showMessageDialog and
     * showFullScreenDialog keep theirs in locals, so dismissAllDialogs, isDialogShowing and
     * isAnyDialogShowing never see those dialogs.
     */
    private AlertDialog alertDialog;
    /**
     * Used for inflation, string lookup and as the owner of every dialog; the methods that check
     * it for null do nothing when it is null.
     */
    private final Activity activity;


    // Public

    public DialogHelper2(Activity activity) {
        Logger.verboseObject(this, "Creating a new message helper class.");
        this.activity = activity;
    }

    // toast styles
    public enum ToastStyle {
        /**
         * NEGATIVE swaps in the negative background, icon and text color in showCustomToast;
         * POSITIVE keeps the toast layout's own styling.
         */
        POSITIVE, NEGATIVE
    }


    // Private


    //region Lambda Helpers

    private static void invokeDismissListener(DialogInterface.OnDismissListener listener, Dialog dialog, View v) {
        // Turns a view click into an onDismiss call; the dialog is not dismissed here, so closing
        // it is left to the listener, which receives the dialog.
        listener.onDismiss(dialog);
    }

    private static void invokeClickListener(DialogInterface.OnClickListener listener, Dialog dialog, View v) {
        // Always reports 0 as the button index and ignores the clicked view; the dialog stays open
        // unless the listener closes it.
        listener.onClick(dialog, 0);
    }

    /**
     * The cancel adapters below ignore the DialogInterface and only run the runnable, so the
     * caller's code needs no dialog parameter.
     */
    private static void runOnCancelProgress(Runnable runnable, DialogInterface dialog) {
        runnable.run();
    }

    private static void runOnCancelLoading(Runnable runnable, DialogInterface dialog) {
        runnable.run();
    }

    private static void runOnCancelBlocking(Runnable runnable, DialogInterface dialog) {
        runnable.run();
    }

    //endregion Lambda Helpers


    private void showProgressWithActivity(Activity activity, String title, String message) {
        // Uses the activity argument rather than the field, and sets no cancel flags, so
        // ProgressDialog's own defaults decide how it can be closed.
        dismissAllDialogs();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Replaces the platform spinner with the SDK's indeterminate drawable; the same step is
        // repeated in each progress variant.
        Drawable drawable = ContextCompat.getDrawable(activity, SdkResources.SdkDrawables.INSTANCE.progressIndeterminate());
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    /**
     * The flags are passed straight to the dialog, so false for both leaves it open until
     * dismissAllDialogs or another show method closes it.
     */
    private void showProgress(String title, String message, boolean canceledOnTouchOutside, boolean cancelable) {
        dismissAllDialogs();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setCancelable(cancelable);
        Drawable drawable = ContextCompat.getDrawable(activity, SdkResources.SdkDrawables.INSTANCE.progressIndeterminate());
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    private void showProgressWithCancel(String title, String message, boolean canceledOnTouchOutside, boolean cancelable, Runnable runnable) {
        dismissAllDialogs();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setCancelable(cancelable);
        // Runs only when the dialog is cancelled, for example with the back button while
        // cancelable is true; a plain dismiss() does not fire it.
        progressDialog.setOnCancelListener(di -> runOnCancelProgress(runnable, di));
        Drawable drawable = ContextCompat.getDrawable(activity, SdkResources.SdkDrawables.INSTANCE.progressIndeterminate());
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    /**
     * Must run after show(), because getButton returns null until the dialog is created; the cast
     * assumes the buttons sit inside a LinearLayout.
     */
    private void equalizeButtonWeights(AlertDialog dialog) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        positiveButtonLL.weight = 10;
        positiveButton.setLayoutParams(positiveButtonLL);
        // The negative button receives the same params object, so both end up with weight 10 and
        // share the row equally.
        negativeButton.setLayoutParams(positiveButtonLL);
    }

    /**
     * Does nothing when no progress dialog has been created.
     */
    private void updateProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Static so callers outside this helper can get a builder with the SDK's alert theme.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new MaterialAlertDialogBuilder(context, SdkResources.SdkStyles.INSTANCE.alertDialogTheme());
    }


    /**
     * Example: resId 0 or -5 returns null without touching resources, while a positive id is
     * formatted with params through getString.
     */
    private String getFormattedString(int resId, Object... params) {
        if (resId > 0) {
            return activity.getString(resId, params);
        }
        else {
            return null;
        }
    }


    //region Dialog Helpers

    public void showDialogWithButtons(
            int titleResId,
            int messageResId,
            int negativeResId,
            int positiveResId,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener,
            Object... params) {

        if (activity != null) {
            AlertDialog.Builder builder;
            String formattedMessage;
            // With a title, the message id is resolved directly, so it must be a valid resource;
            // without a title, getFormattedString allows 0 and yields a null message.
            if (titleResId != 0) {
                builder = createDialogBuilder(activity).setTitle(titleResId);
                formattedMessage = activity.getString(messageResId, params);
            } else {
                builder = createDialogBuilder(activity);
                formattedMessage = getFormattedString(messageResId, params);
            }
            // setCancelable(false) means back and outside touches do nothing, leaving the two
            // buttons as the only way to close the dialog.
            alertDialog = builder.setMessage(formattedMessage)
                    .setNegativeButton(negativeResId, negativeListener)
                    .setPositiveButton(positiveResId, positiveListener)
                    .setCancelable(false)
                    .show();
        }

    }

    public void showTitledDialog(int titleResId, String message, int negativeResId, int positiveResId, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener, Object... params) {
        if (activity != null) {
            AlertDialog.Builder builder;
            if (titleResId != 0) {
                builder = createDialogBuilder(activity)
                        .setTitle(titleResId);
            } else {
                builder = createDialogBuilder(activity);
            }
            alertDialog = builder.setMessage(message)
                    .setNegativeButton(negativeResId, negativeListener)
                    .setPositiveButton(positiveResId, positiveListener)
                    .setCancelable(false)
                    .show();
        }
    }

    public void showSpannedDialog(String title, Spanned message, String positiveButton, String negativeButton, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        if (activity != null) {
            AlertDialog.Builder builder = createDialogBuilder(activity);
            alertDialog = builder
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(positiveButton, negativeListener)
                    .setPositiveButton(negativeButton, positiveListener)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * The same cancelable flag controls both the back button and touches outside the dialog.
     */
    public void showCancelableDialog(String title, String message, int negativeResId, int positiveResId, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        if (activity != null) {
            alertDialog = createDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(negativeResId, negativeListener)
                    .setPositiveButton(positiveResId, positiveListener)
                    .setCancelable(cancelable)
                    .show();
        }
    }

    public void showTextDialog(String title, String message, String positiveButton, String negativeButton,
                               DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        if (activity != null) {
            AlertDialog.Builder builder = createDialogBuilder(activity);
            alertDialog = builder
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(positiveButton, negativeListener)
                    .setPositiveButton(negativeButton, positiveListener)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        }
    }

    public void showMessageDialog(
            int titleResId,
            int messageResId,
            int negativeResId,
            int positiveResId,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener,
            Object... args) {

        // Only this variant uses a custom title view, a smaller centred message and equal button
        // widths.
        if (activity != null) {
            AlertDialog.Builder builder;
            if (titleResId != 0) {
                // The title TextView from the SDK title layout becomes the custom title instead of
                // the builder's plain title.
                View view = View.inflate(activity, SdkResources.SdkLayouts.INSTANCE.dialogTitleLayout(), null);
                TextView titleTV = view.findViewById(SdkResources.SdkIds.INSTANCE.dialogTitleText());
                titleTV.setText(titleResId);
                builder = createDialogBuilder(activity)
                        .setCustomTitle(titleTV);
            } else {
                builder = createDialogBuilder(activity);
            }
            // Kept in a local rather than alertDialog, so the helper's dismiss and query methods
            // do not track it.
            AlertDialog dialog = builder
                    .setMessage(getFormattedString(messageResId, args))
                    .setNegativeButton(negativeResId, negativeListener)
                    .setPositiveButton(positiveResId, positiveListener)
                    .setCancelable(false)
                    .show();
            // Center the message horizontally
            TextView textView = dialog.findViewById(android.R.id.message);
            // setTextSize with no unit uses scaled pixels, so 15 follows the user's font scale.
            textView.setTextSize(15);
            textView.setGravity(1);
            // Called after show() because the buttons exist only once the dialog has been created.
            equalizeButtonWeights(dialog);
        }
    }

    public void showFullScreenDialog(int layoutResourceId, int negativeButtonResId, int closeImageResId,
                                     DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // A plain Dialog whose whole content comes from the given layout; it is not stored in any
        // field.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layoutResourceId);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting and changes only
        // the width and height below.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The close image and the action button must exist in the layout under the given ids;
        // findViewById returns null otherwise.
        ImageView closeButton = dialog.findViewById(closeImageResId);
        // Tapping close only calls dismissListener, which must close the dialog itself.
        closeButton.setOnClickListener(v -> invokeDismissListener(dismissListener, dialog, v));

        MaterialButton dialogAddButton = dialog.findViewById(negativeButtonResId);
        dialogAddButton.setOnClickListener(v -> invokeClickListener(listener, dialog, v));

        // A transparent window background lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // The full-size attributes are written back only after show(), on the window that is now
        // displayed.
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void showFullScreenDefault(DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // The default and alternate variants differ in layout and action-button id but share the
        // same close-button id.
        showFullScreenDialog(SdkResources.SdkLayouts.INSTANCE.fullScreenDialogLayout(),
                SdkResources.SdkIds.INSTANCE.fullScreenDialogButton(),
                SdkResources.SdkIds.INSTANCE.fullScreenDialogClose(),
                listener,
                dismissListener);
    }

    public void showFullScreenAlternate(DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        showFullScreenDialog(SdkResources.SdkLayouts.INSTANCE.alternateFullScreenDialogLayout(),
                SdkResources.SdkIds.INSTANCE.alternateFullScreenDialogButton(),
                SdkResources.SdkIds.INSTANCE.fullScreenDialogClose(),
                listener,
                dismissListener);
    }

    public void showMessageRes(int titleResId, int messageResId) {
        // Despite the name, the message is shown through showMessage, which displays an
        // indeterminate progress dialog.
        showMessage(getStringRes(titleResId), getStringRes(messageResId));
    }

    public void showMessageResWithCallback(int titleResId, int messageResId, Runnable runnable) {
        // Shows a progress dialog whose cancel runs the runnable; null titles or messages come
        // from ids of 0 or below.
        showProgressWithCallback(getStringRes(titleResId), getStringRes(messageResId), runnable);
    }

    public void showMessageResCancelable(int titleResId, int messageResId, boolean cancelable) {
        showMessageCancelable(getStringRes(titleResId), getStringRes(messageResId), cancelable);
    }

    public void showProgressRes(Activity activity, int titleResId, int messageResId) {
        // Uses the given activity for the dialog but the field's activity to resolve the strings.
        showProgressWithActivity(activity, getStringRes(titleResId), getStringRes(messageResId));
    }

    public void showMessage(String title, String message) {
        // Passes true, so back and outside touches both close the dialog.
        showMessageCancelable(title, message, true);
    }

    public void showProgressWithCallback(String title, String message, Runnable runnable) {
        dismissAllDialogs();
        // Cancelable but not closed by outside touches, so only back cancels the dialog and runs
        // the runnable.
        showProgressWithCancel(title, message, false, true, runnable);
    }

    public void showMessageCancelable(String title, String message, boolean cancelable) {
        // One flag drives both settings: false keeps the dialog up until code dismisses it.
        showProgress(title, message, cancelable, cancelable);
    }

    public void showLoading() {
        showLoadingWithCancel(null);
    }

    /**
     * A null runnable yields a loading dialog the user cannot cancel; only dismissAllDialogs or
     * another show call removes it.
     */
    public void showLoadingWithCancel(Runnable onCancelRunnable) {
        dismissAllDialogs();
        // The theme is the only difference from showBlockingLoadingWithCancel; both write
        // loadingDialog.
        loadingDialog = new ContentDialog(activity, SdkResources.SdkStyles.INSTANCE.loadingDialogTheme());
        if (onCancelRunnable != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(di -> runOnCancelLoading(onCancelRunnable, di));
        } else {
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void setLoadingVisible(boolean visible) {
        // true shows a non-cancelable loading dialog; false dismisses every tracked dialog, not
        // just the loading one.
        if (visible) {
            showLoadingWithCancel(null);
        } else {
            dismissAllDialogs();
        }
    }

    public void showBlockingLoading() {
        showBlockingLoadingWithCancel(null);
    }

    /**
     * Same flow as showLoadingWithCancel but with the blocking theme and its own cancel adapter.
     */
    public void showBlockingLoadingWithCancel(Runnable onCancelRunnable) {
        dismissAllDialogs();
        loadingDialog = new ContentDialog(activity, SdkResources.SdkStyles.INSTANCE.blockingLoadingDialogTheme());
        if (onCancelRunnable != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(di -> runOnCancelBlocking(onCancelRunnable, di));
        } else {
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void showPositiveDialogWithFormat(int titleId, int messageId, int buttonId, DialogInterface.OnClickListener listener, Object... params) {
        try {
            // Does not dismiss the previous alert; any exception from building or showing is
            // logged and swallowed, so the caller gets no signal.
            alertDialog = createDialogBuilder(activity)
                    .setTitle(titleId)
                    .setMessage(getFormattedString(messageId, params))
                    .setPositiveButton(buttonId, listener)
                    .show();
        } catch (Exception e) {
            // Logged with an empty tag and only the exception message, so the stack trace is not
            // recorded.
            LogKt.log(Log.ERROR, "", e.getMessage());
        }
    }

    public void showSpannedPositive(String title, Spanned message, int button, DialogInterface.OnClickListener listener) {
        try {
            alertDialog = createDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, listener)
                    .show();
        } catch (Exception e) {
            LogKt.log(Log.ERROR, "", e.getMessage());
        }
    }

    public void showTextPositive(String title, String message, int button, DialogInterface.OnClickListener listener) {
        // Defaults to cancelable, unlike showPositiveDialogNotCancelable.
        showTextPositiveCancelable(title, message, button, true, listener);
    }

    public void resetHelper() {
        // Acts on the DialogHelper singleton only; this instance's tracked dialogs stay as they
        // are.
        DialogHelper.getInstance().dismissDialog();
    }

    public void showTextPositiveCancelable(String title, String message, int button, boolean cancelable, DialogInterface.OnClickListener listener) {
        try {
            alertDialog = createDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, listener)
                    .setCancelable(cancelable)
                    .show();
        } catch (Exception e) {
            LogKt.log(Log.ERROR, "", e.getMessage());
        }
    }

    /**
     * Checks progress, then loading, then alert; a field is cleared only after its dismiss
     * succeeds, and a dialog that is no longer showing keeps its field.
     */
    public void dismissAllDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException e) {
                // A failed dismiss is logged and the field keeps the old dialog, so the next call
                // tries again.
                Logger.errorObject(this, "dismiss failed " + e.toString());
            }
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                Logger.errorObject(this, "dismiss failed " + e.toString());
            }
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception e) {
                Logger.errorObject(this, "dismiss failed " + e.toString());
            }
        }
    }

    /**
     * setCancelable(false) leaves the single positive button as the only way to close it.
     */
    public void showPositiveDialogNotCancelable(int titleId, int messageId, int buttonId, DialogInterface.OnClickListener listener, Object... params) {
        try {
            alertDialog = createDialogBuilder(activity)
                    .setTitle(titleId)
                    .setMessage(getFormattedString(messageId, params))
                    .setPositiveButton(buttonId, listener)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            LogKt.log(Log.ERROR, "", e.getMessage());
        }
    }

    //endregion Dialog Helpers


    //region Short Cuts

    public void showToastRes(int id) {
        showToast(getStringRes(id));
    }

    public void updateProgressMessageRes(int messageResId) {
        updateProgressMessage(getStringRes(messageResId));
    }

    public void showDialogRes(int id, DialogInterface.OnClickListener listener) {
        showDialogWithListener(getStringRes(id), listener);
    }

    public void showToast(String message) {
        // Routed to DialogHelper.showErrorMessage rather than to showCustomToast, so its look
        // depends on that class.
        DialogHelper.getInstance().showErrorMessage(activity, message);
    }

    /**
     * A null Boolean fails when unboxed with a NullPointerException, so callers must pass true or
     * false.
     */
    public void setLoadingVisibleObject(Boolean visible) {
        if (visible) {
            showLoading();
        } else {
            dismissAllDialogs();
        }
    }

    public void showDialogWithListener(String message, DialogInterface.OnClickListener listener) {
        DialogHelper.getInstance().showErrorWithListener(activity, message, listener);
    }

    public void showInfoPopup(String title, String message) {
        DialogHelper.getInstance().showErrorWithTitle(activity, title, message);
    }

    public void showTwoButtonDialog(String title, String message, DialogInterface.OnClickListener yesClickListener,
                                    DialogInterface.OnDismissListener dismissListener, String noButtonText,
                                    DialogInterface.OnClickListener noClickListener) {
        DialogHelper.getInstance().showDialog(activity, title, message, yesClickListener, dismissListener, noButtonText, noClickListener);
    }

    public void showThreeButtonDialog(String title, String message, String buttonLabelThree, DialogInterface.OnClickListener yesClickListener,
                                      DialogInterface.OnDismissListener yesDismissListener, String noButtonText,
                                      DialogInterface.OnClickListener noClickListener) {
        DialogHelper.getInstance().displayErrorDialog(activity, title, message, buttonLabelThree, yesClickListener, yesDismissListener, noButtonText, noClickListener);
    }

    public void showContextToastRes(Context context, int id) {
        showContextToast(context, getStringRes(id));
    }

    public void showStyledToastRes(Context context, int id, ToastStyle style) {
        showStyledToast(context, getStringRes(id), style);
    }

    public void showContextToast(Context context, String msg) {
        showContextToastDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public void showContextToastDuration(Context context, String msg, int length) {
        // Plain context toasts always use the POSITIVE style.
        showCustomToast(context, msg, length, ToastStyle.POSITIVE);
    }

    public void showCustomToast(Context context, String msg, int length, ToastStyle style) {
        // The view is inflated with the helper's activity, while colors, drawables and the offset
        // are read through the context argument.
        View layout = View.inflate(activity, SdkResources.SdkLayouts.INSTANCE.toastLayout(), null);
        SdkResources.SdkIds ids = SdkResources.SdkIds.INSTANCE;
        TextView text = layout.findViewById(ids.toastText());
        text.setText(msg);
        View toast = layout.findViewById(ids.toastContainer());
        ImageView img = layout.findViewById(ids.toastIcon());

        SdkResources.SdkDimens dimens = SdkResources.SdkDimens.INSTANCE;

        // A null style throws a NullPointerException in the switch; every non-NEGATIVE value keeps
        // the defaults.
        switch (style) {
            case NEGATIVE:
                SdkResources.SdkDrawables drawables = SdkResources.SdkDrawables.INSTANCE;
                toast.setBackground(ContextCompat.getDrawable(context, drawables.toastNegativeBackground()));
                img.setImageResource(drawables.toastNegativeIcon());
                SdkResources.SdkColors sdkColors = SdkResources.SdkColors.INSTANCE;
                text.setTextColor(ContextCompat.getColor(context, sdkColors.toastNegativeTextColor()));
                break;
            default:
                // Nothing
                break;
        }
        Toast toastObj = new Toast(context);
        toastObj.setView(layout);
        // The toast spans the width at the bottom; getDimension returns pixels and the cast
        // truncates, so 48.6 becomes a 48 px offset.
        toastObj.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, (int) context.getResources().getDimension(dimens.toastBottomOffset()));
        toastObj.setDuration(length);
        toastObj.show();
    }

    public void showStyledToast(Context context, String msg, ToastStyle style) {
        showCustomToast(context, msg, Toast.LENGTH_SHORT, style);
    }

    //endregion


    //region Misc

    public String getStringRes(int id) {
        // Ids of 0 or below return null, which the dialog methods then pass on as null text.
        if (id > 0) {
            return activity.getString(id);
        } else {
            return null;
        }
    }

    public boolean isDialogShowing() {
        // Looks only at the stored alert; use isAnyDialogShowing to include the progress and
        // loading dialogs.
        return alertDialog != null && alertDialog.isShowing();
    }

    public boolean isAnyDialogShowing() {
        return (progressDialog != null && progressDialog.isShowing()) ||
                (loadingDialog != null && loadingDialog.isShowing()) ||
                (alertDialog != null && alertDialog.isShowing());
    }

    //endregion Misc
}
