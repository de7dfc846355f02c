/*
 * Static helpers that build, style and show AlertDialogs for confirmations, errors and custom
 * two-button prompts, and pass button presses to optional callbacks. The short overloads fill in
 * defaults (no title, alert icon shown, and for most of them cancelable) and delegate to the
 * full-parameter versions, so behaviour changes belong in those. Each helper builds, configures
 * and shows its dialog in one call, and nothing is kept between calls.
 */
package com.dorroza.quickkey.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.dorroza.quickkey.R;

public class QKDialogs {

    /**
     * Receives only the press of the single positive button on error dialogs; closing a cancelable
     * dialog by back press or outside touch calls nothing.
     */
    public interface DialogErrorCallback{
        void onOkPressed();
    }
    /**
     * The positive button calls onOkPressed and the negative one onCancelPressed; a dialog closed
     * without either button calls neither.
     */
    public interface DialogConfirmCallback{
        void onOkPressed();
        void onCancelPressed();
    }

    /**
     * Yes/Cancel dialog. The title is set only when non-null and the alert icon only when showIcon
     * is true; setCancelable is never called, so the builder's default applies.
     */
    public static void ShowConfirmationDialog(Context context, @Nullable String title, String message, boolean showIcon,
                                              final DialogConfirmCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QKeyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing first means the dialog is already gone when the callback runs;
                        // with a null callback the button only closes it.
                        dialog.cancel();
                        if(callback != null)
                            callback.onOkPressed();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(callback != null)
                            callback.onCancelPressed();
                    }
                });

        if(title != null)
            builder.setTitle(title);
        if(showIcon)
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        // show() creates and displays the dialog, so every builder option must be set before this
        // line.
        builder.show();
    }

    /**
     * Defaults to no title with the alert icon shown.
     */
    public static void ShowConfirmationDialog(Context context, String message, final DialogConfirmCallback callback){
        QKDialogs.ShowConfirmationDialog(context, null, message, true, callback);
    }

    /**
     * With no callback the OK button only closes the dialog.
     */
    public static void ShowError(Context context, String message){
        QKDialogs.ShowError(context, message, null);
    }

    public static void ShowError(Context context, String message, final DialogErrorCallback callback){
        QKDialogs.ShowError(context, null, message, true, true, callback);
    }

    /**
     * Same defaults as the other short overloads, but the caller decides whether the dialog can be
     * dismissed without pressing OK.
     */
    public static void ShowError(Context context, String message, boolean cancelable, final DialogErrorCallback callback){
        QKDialogs.ShowError(context, null, message, true, cancelable, callback);
    }

    /**
     * Single-button error dialog; cancelable decides whether back press or outside touch may close
     * it, and such a close reaches no callback.
     */
    public static void ShowError(Context context, @Nullable String title, String message, boolean showIcon,
                                 boolean cancelable, final DialogErrorCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QKeyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(callback != null)
                            callback.onOkPressed();
                    }
                });

        if(title != null)
            builder.setTitle(title);
        if(showIcon)
            builder.setIcon(android.R.drawable.ic_dialog_alert);

        // Passing false forces the user through the OK button, so onOkPressed is the only way out.
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Like the confirmation dialog, but the button labels come from caller-given string resource
     * ids and the message is a CharSequence, so styled text can be shown; cancelable is set
     * explicitly here.
     */
    public static void ShowCustomDialog(Context context,
                                        @Nullable String title,
                                        CharSequence message,
                                        boolean showIcon,
                                        int positiveButtonTextId,
                                        int negativeButtonTextId,
                                        boolean cancelable,
                                        final DialogConfirmCallback callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QKeyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(callback != null)
                            callback.onOkPressed();
                    }
                }).setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(callback != null)
                            callback.onCancelPressed();
                    }
                });

        if(title != null)
            builder.setTitle(title);
        if(showIcon)
            builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Defaults to no title, the alert icon and a cancelable dialog.
     */
    public static void ShowCustomDialog(Context context,
                                        CharSequence message,
                                        int positiveButtonTextId,
                                        int negativeButtonTextId,
                                        final DialogConfirmCallback callback){

        ShowCustomDialog(context, null, message, true, positiveButtonTextId,
                negativeButtonTextId, true, callback);
    }
}
