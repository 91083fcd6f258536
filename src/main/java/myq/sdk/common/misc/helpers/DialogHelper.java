/*
 * A lazily created singleton shows at most one AlertDialog it tracks. Every public show method
 * funnels into displayErrorDialog. That method dismisses any dialog still showing and skips null
 * or destroyed activities. It then builds a dialog with an optional title, a positive button that
 * defaults to the OK string, an optional negative button and an optional dismiss listener. Button
 * handlers run the caller's listener, then dismiss and drop the stored reference. Callers that
 * give no listener get defaultClickListener.
 */
package myq.sdk.common.misc.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.veldetro.utility.helpers.Logger;

import myq.sdk.res.SdkResources;

public class DialogHelper {

    /**
     * Dialog, single instance.
     */
    private AlertDialog dialog;
    /**
     * Runs at most once via defaultClickListener, which clears it after the call so a later dialog
     * cannot fire it again.
     */
    private OnClickListener pendingClickListener;

    /** The single instance */
    private static DialogHelper instance;

    /**
     * Defaults click listener
     */
    private final OnClickListener defaultClickListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(pendingClickListener != null) {
                pendingClickListener.onClick(dialog, which);
                pendingClickListener = null;
            }
        }
    };

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static DialogHelper getInstance() {
        if(instance == null) {
            instance = new DialogHelper();
        }

        return instance;
    }

    /**
     * A null listener is allowed here. Clearing the field afterwards means dismissDialog and the
     * next display no longer see this dialog.
     */
    private void onPositiveClick(OnClickListener positiveListener, DialogInterface dialog, int which) {
        if (positiveListener != null) {
            positiveListener.onClick(dialog, which);
        }
        dialog.dismiss();
        this.dialog = null;
    }

    private void onNegativeClick(OnClickListener negativeListener, DialogInterface dialog, int which) {
        // No null check is needed: displayErrorDialog only adds a negative button when this
        // listener is non-null.
        negativeListener.onClick(dialog, which);
        dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Dismiss the error dialog.
     */
    public void dismissDialog() {
        // Only a showing dialog is dismissed. A window that is already detached throws
        // IllegalArgumentException, which is logged. The reference is cleared either way.
        if ( dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch ( IllegalArgumentException iae ) {
                Logger.errorObject(this, "Attempted to remove dialog that was not attached to a window");
            }
            dialog = null;
        }
    }

    /**
     * Show an error dialog for a message resource
     */
    public void showError(final Activity activity, int stringId) {
        // With a null activity nothing is shown, since the string lookup needs it.
        if (activity != null) {
            String errorMessage = activity.getString(stringId);
            showErrorMessage(activity, errorMessage);
        }
    }

    /**
     * Show the error dialog.
     */
    public void showErrorMessage(final Activity activity, final String errorMessage) {
        showErrorWithButton(activity, errorMessage, null, null, defaultClickListener);
    }

    /**
     * Show an error dialog with custom listener
     */
    public void showErrorWithListener(
            final Activity activity,
            final String errorMessage,
            final DialogInterface.OnClickListener listener
    ) {
        // The listener may be null; onPositiveClick then just dismisses.
        showErrorWithButton(activity, errorMessage, null, null, listener);
    }

    /**
     * Show an error dialog and custom title
     */
    public void showErrorWithTitle(
            final Activity activity,
            final String errorMessage,
            final String title
    ) {
        showErrorWithButton(activity, errorMessage, title, null, defaultClickListener);
    }

    /**
     * Show an error dialog with custom title and negative button
     */
    public void showDialog(
            final Activity context,
            final String message,
            final String title,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnDismissListener dismissListener,
            final String negativeText,
            final DialogInterface.OnClickListener negativeListener
    ) {
        // The title is passed in the details slot, so it becomes the dialog title. A null button
        // label falls back to OK.
        displayErrorDialog(context, message, title, null, positiveListener, dismissListener, negativeText, negativeListener);
    }

    /**
     * Show an error dialog with title and custom button label
     */
    public void showErrorWithDetails(
            final Activity activity,
            String errorMessage,
            final String details,
            final String buttonLabel
    ) {
        // details becomes the dialog title, not part of the message.
        showErrorWithButton(activity, errorMessage, details, buttonLabel, defaultClickListener);
    }

    /**
     * Show an error dialog with custom button label and listener
     * If the button label is empty, the default label will be used.
     */
    public void showErrorWithButton(
            final Activity activity,
            String errorMessage,
            final String details,
            final String buttonLabel,
            final OnClickListener buttonListener
    ) {
        // Single-button dialog: no dismiss listener and no negative button.
        displayErrorDialog(activity, errorMessage, details, buttonLabel, buttonListener, null, null, null);
    }

    /**
     * Show an error dialog with custom button label and listener
     * If the button label is empty, the default label will be used.
     */
    public void displayErrorDialog(
            final Activity activity,
            String errorMessage,
            final String details,
            final String buttonLabel,
            final OnClickListener buttonListener,
            final OnDismissListener dismissListener,
            final String negativeText,
            final OnClickListener negativeListener

    ) {
        // Replaces any dialog still on screen, so only one tracked dialog shows at a time.
        if ( dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch ( IllegalArgumentException iae ) {
                Logger.errorObject(this, "Attempted to remove dialog that was not attached to a window");
            }
            dialog = null;
        }

        boolean isDestroyed = false;
        // For a null activity this call throws; the catch leaves isDestroyed false, and the null
        // check below rejects it.
        try{
            isDestroyed=activity.isDestroyed();
        }catch(Exception e){

        }
        if (activity != null && !isDestroyed) {
            Logger.debugObject(this, "displaying error dialog.");


            AlertDialog.Builder builder = DialogHelper2.createDialogBuilder(activity);


            // The title is set only for non-null, non-empty details.
            if ( details != null && details.isEmpty() == false ) {
                builder.setTitle(details);
            }

            String buttonText = activity.getString(SdkResources.SdkStrings.INSTANCE.ok());
            // For example, a label of "" or null keeps the OK resource text, while "Retry"
            // replaces it.
            if ( ! (buttonLabel == null || buttonLabel.isEmpty())) {
                buttonText = buttonLabel;
            }

            builder.setMessage(errorMessage)
                    .setPositiveButton(buttonText,
                            (dialogInterface, i) -> this.onPositiveClick(buttonListener, dialogInterface, i));

            // The negative button needs both non-empty text and a listener. If either is missing,
            // the dialog has only the positive button.
            if (TextUtils.isEmpty(negativeText) == false && negativeListener != null) {
                builder.setNegativeButton(negativeText,
                                (dialogInterface, i) -> this.onNegativeClick(negativeListener, dialogInterface, i));
            }

            if(dismissListener != null) {
                builder.setOnDismissListener(dismissListener);
            }

            // Stored before show so dismissDialog can reach it. If show throws BadTokenException,
            // the field holds a dialog that is not showing, and the later isShowing checks skip
            // it.
            dialog = builder.create();
            try {
                dialog.show();
            } catch ( WindowManager.BadTokenException bte ) {
                // Log and otherwise ignore this exception.
                Logger.logObject(Logger.LogLevel.ERROR, this, bte.getMessage());
            }

        }
    }
}
