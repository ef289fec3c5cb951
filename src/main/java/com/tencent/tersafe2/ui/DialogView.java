/*
 * Builds and drives one AlertDialog on a given activity. The show method posts the build to the UI
 * thread and keeps the result in the dialog field. updateConfirmButton and dismiss later post work
 * that acts on that same field, so they only take effect after a show has run. Clicks on either
 * button go to the one DialogCallback given at show time.
 */
package com.tencent.tersafe2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * The notice dialog: the header heads it, the title is its message with the download text below
 * it when given, and it has a confirm and a cancel button. It may be called from any thread; its
 * UI work runs on the activity's UI thread, in call order.
 */
public final class DialogView 
{
    private final Activity activity;
    /**
     * Written only on the UI thread by the show runnable; while it is still null, update and
     * dismiss do nothing.
     */
    private AlertDialog dialog = null;

    public DialogView(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        // False before any show has run on the UI thread, and again after dismiss.
        return dialog != null && dialog.isShowing();
    }

    /**
     * The content labels the confirm button; the cancel button keeps the view's own label.
     */
    public void showDialog(String header, String title, String content, String download, DialogCallback callback) {
        showDialogWithButtonTexts(header, title, content, download, content, null, callback);
    }

    /**
     * A null label leaves that button with the view's own label.
     */
    public void showDialogWithButtonTexts(final String header, final String title, String content, final String download,
                                          final String ensureText, final String cancelText, final DialogCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With only these two buttons, every click that isn't the positive button
                        // comes from the negative one and goes to onCancel.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.onConfirm();
                        } else {
                            callback.onCancel();
                        }
                    }
                };
                // With download set, the message is the title, a blank line, then the download
                // text; e.g. "Update" and "Size 10MB" give "Update\n\nSize 10MB". The dialog is
                // not cancelable, so back or a tap outside can't close it and only a button can.
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(header)
                        .setMessage(download == null ? title : title + "\n\n" + download)
                        .setCancelable(false)
                        .setPositiveButton(ensureText != null ? ensureText : activity.getString(android.R.string.ok), listener)
                        .setNegativeButton(cancelText != null ? cancelText : activity.getString(android.R.string.cancel), listener)
                        .show();
            }
        });
    }

    public void updateConfirmButton(final String text, DialogCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the show runnable has run the field is null, and the new text is dropped.
                if (dialog != null) {
                    Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    confirm.setText(text);
                }
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
