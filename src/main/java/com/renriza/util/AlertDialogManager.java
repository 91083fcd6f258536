/*
 * Shows modal alert dialogs through a chain of overloaded alert methods, each filling in defaults
 * and passing on to the next until the eight-argument version builds and shows the dialog.
 * Overloads that take resource ids resolve the title and message through the Context. The shorter
 * forms look up a "close_button_title" string resource to use as a single button. Every overload
 * but the last makes the dialog non-cancelable. A null Context is logged and ignored, and
 * exceptions during lookup or display are caught and dropped, so callers get no result telling
 * them whether a dialog appeared.
 */
package com.renriza.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

//======================================================================================================
// UI-related Function and class
//======================================================================================================
public class AlertDialogManager {
    //=========================================================
    // General function which displays an alert messagebox
    // to the user.
    //=========================================================
    public static void alert(Context inContext, int inTitleId, int inMsgId)
    {
        if(inContext == null)
        {
            LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
            return;
        }

        try {
            // getResourceId gives 0 when the resource name is not found, and a 0 button id means
            // the final overload adds no button at all.
            int ok_button = MyStaticObject.getResourceId(inContext, "close_button_title", "string");
            alert(inContext, inTitleId, inMsgId, ok_button, null);
        } catch (Exception e) {
        }
    }

    public static void alert(Context inContext, int inTitleId, int inMsgId, int inButtonTextId, final DialogInterface.OnClickListener inButtonListener)
    {
        if(inContext == null)
        {
            LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
            return;
        }

        String sTitle = inContext.getString(inTitleId);
        String sMessage = inContext.getString(inMsgId);
        // The single button goes in the left (neutral) slot; passing 0 as the right id leaves the
        // positive button out.
        alert(inContext, sTitle, sMessage, inButtonTextId, inButtonListener, 0, null);
    }

    /**
     * This overload has no null-Context check of its own; with a null Context getResourceId
     * returns 0, then getString throws, and the empty catch absorbs it.
     */
    public static void alert(Context inContext, int inTitleId, String inMsg)
    {
        try {
            int ok_button = MyStaticObject.getResourceId(inContext, "close_button_title", "string");
            String sTitle = inContext.getString(inTitleId);
            alert(inContext, sTitle, inMsg, ok_button, null);
        } catch (Exception e) {
        }
    }

    public static void alert(Context inContext, String title, String msg)
    {
        try {
            int ok_button = MyStaticObject.getResourceId(inContext, "close_button_title", "string");
            alert(inContext, title, msg, ok_button, null);
        } catch (Exception e) {
        }
    }

    public static void alert(Context inContext, String title, String msg, int inButtonTextId, final DialogInterface.OnClickListener inButtonListener)
    {
        if(inContext == null)
        {
            LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
            return;
        }
        alert(inContext, title, msg, inButtonTextId, inButtonListener, 0, null);
    }

    public static void alert(Context inContext, String title, String msg, int leftButtonId, final DialogInterface.OnClickListener leftButtonListener, int rightButtonId, final DialogInterface.OnClickListener rightButtonListener)
    {
        if(inContext == null)
        {
            LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
            return;
        }
        // Every overload except the last one passes through this call, so dialogs opened through
        // them cannot be closed with back or an outside touch, only with a button.
        alert(inContext, title, msg, leftButtonId, leftButtonListener, rightButtonId, rightButtonListener, false);   // don't cancelable
    }

    public static void alert(Context inContext, String title, String msg, int leftButtonId, final DialogInterface.OnClickListener leftButtonListener, int rightButtonId, final DialogInterface.OnClickListener rightButtonListener, boolean cancelable)
    {
        if(inContext == null)
        {
            LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
            return;
        }

        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(inContext);
            // A null title is simply not set, so no title text appears; msg is passed through even
            // when it is null.
            if(title != null) {
                alertDialogBuilder.setTitle(title);
            }
            alertDialogBuilder.setMessage(msg);

            // An id of 0 means no button; left maps to Android's neutral button and right to its
            // positive button, so their on-screen order follows the platform's layout, not the
            // argument order.
            if(leftButtonId != 0)
            {
                alertDialogBuilder.setNeutralButton(leftButtonId, leftButtonListener);
            }

            if(rightButtonId != 0)
            {
                alertDialogBuilder.setPositiveButton(rightButtonId, rightButtonListener);
            }
            alertDialogBuilder.setCancelable(cancelable);

            // Show the dialog
            AlertDialog dialog = alertDialogBuilder.create();
            // For one specific partner id the dialog drops its title feature and is pushed toward
            // the top: gravity TOP with verticalMargin 0.2 offsets it by about 20% of the
            // container height. requestWindowFeature has to run before show(), so this block sits
            // between create() and show().
            String partnerId = SdkConfig.getPartnerId();
            if(partnerId != null && partnerId.equalsIgnoreCase("BTHome"))
            {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.TOP;
                lp.verticalMargin = 0.2f;
            }
            // show() can throw WindowManager.BadTokenException when the Context's window token is
            // no longer valid; the catch below absorbs that.
            dialog.show();
        }
        catch(Exception e)
        {

        }
    }
}
