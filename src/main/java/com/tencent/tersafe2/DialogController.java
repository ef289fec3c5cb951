/*
 * Shows a notice dialog on the current activity from UTF-8 byte strings and handles its callbacks.
 * show decodes the texts into fields and opens a DialogView with this object as callback. With
 * exitOnDismiss set and a positive countdown, it also starts a CountdownTimer whose ticks relabel
 * the confirm button and finally end the process. A message equal to a fixed uninstall marker
 * makes confirm open the system uninstall screen for a package named in the title.
 */
package com.tencent.tersafe2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tersafe2.ui.CountdownCallback;
import com.tencent.tersafe2.ui.CountdownTimer;
import com.tencent.tersafe2.ui.DialogCallback;
import com.tencent.tersafe2.ui.DialogView;

final class DialogController implements DialogCallback, CountdownCallback 
{
    private boolean exitOnDismiss = false;
    private String title = "";
    private String message = "";
    private String packageName = "";
    private String uninstallText = "";
    private int countdownSeconds = 0;
    private DialogView dialogView = null;
    private CountdownTimer countdownTimer = null;

    /**
     * Labels the confirm button with the message and the remaining count, so message X with 10
     * left gives X(10).
     */
    private void updateButtonText() {
        if (title == null || dialogView == null) {
            return;
        }

        String showMsg = message + "(" + countdownSeconds + ")";
        dialogView.updateConfirmButton(showMsg, this);
    }

    @Override
    public final void onCountdownTick() {
        // Each tick takes one off the count: starting from 10, the button shows 10, then 9 down to
        // 0, and the eleventh tick drops below zero, stops the timer, closes the dialog and exits
        // the process.
        --countdownSeconds;
        if (countdownSeconds < 0) {
            countdownSeconds = 0;
            countdownTimer.stop();
            countdownTimer = null;
            if (dialogView != null) {
                dialogView.dismiss();
                dialogView = null;
            }

            System.exit(0);
        }

        updateButtonText();
    }

    public final void show(byte[] titleToHeader, byte[] titleText, byte[] contentText, byte[] downloadText,
                           boolean exitOnDismiss, int countdownSeconds, byte[] strEnsureButton, byte[] strCancelButton) {
        // Stored before the activity check, so the flag changes even when no dialog is shown.
        this.exitOnDismiss = exitOnDismiss;

        Activity activity = TssSdkRuntime.getCurrentActivity();
        if (activity == null) {
            return;
        }

        String titleToHeaderStr = "重要通知";
        if (titleToHeader != null && titleToHeader.length > 0) {
            try {
                titleToHeaderStr = new String(titleToHeader, "utf-8");
            } catch (Exception e) {
                titleToHeaderStr = "重要通知";
            }

        }

        String titleStr = null;
        String contentStr = null;
        String downloadStr = null;
        String ensureText = null;
        String cancelText = null;
        // A null titleText throws inside this try and is caught, so show returns without a dialog.
        try {
            titleStr = new String(titleText, "utf-8");

            if (contentText != null && contentText.length > 0) {
                contentStr = new String(contentText, "utf-8");
            }

            if (downloadText != null && downloadText.length > 0) {
                downloadStr = new String(downloadText, "utf-8");
            }

            if (strEnsureButton != null && strEnsureButton.length > 0) {
                ensureText = new String(strEnsureButton, "utf-8");
            }

            if (strCancelButton != null && strCancelButton.length > 0) {
                cancelText = new String(strCancelButton, "utf-8");
            }
        } catch (Exception e) {
            return;
        }

        title = titleStr;
        // Turns the two characters backslash and n into a real line break.
        title = title.replace("\\n", "\n");

        // The uninstall marker is built from fixed bytes decoded with the platform default
        // charset; show and onConfirm compare the message with it.
        byte[] uninstallTxt = new byte[6];
        uninstallTxt[0] = -27;
        uninstallTxt[1] = -115;
        uninstallTxt[2] = -72;
        uninstallTxt[3] = -24;
        uninstallTxt[4] = -67;
        uninstallTxt[5] = -67;
        uninstallText = new String(uninstallTxt);

        // For the uninstall marker the title is split at ':', with the first piece shown as the
        // title and the second kept as the package to remove.
        if (contentStr.equals(uninstallText) && title != null) {
            String[] split = title.split(":");
            title = split[0];
            packageName = split[1];
        }

        message = contentStr;
        this.countdownSeconds = countdownSeconds;

        // A countdown dialog drops the download text.
        if (exitOnDismiss && countdownSeconds > 0) {
            downloadStr = null;
        }

        dialogView = new DialogView(activity);
        if (dialogView.isShowing()) {
            return;
        }

        if (ensureText != null && cancelText != null) {
            dialogView.showDialogWithButtonTexts(titleToHeaderStr, title, contentStr, downloadStr, ensureText, cancelText, this);
        }
        else {
            dialogView.showDialog(titleToHeaderStr, title, contentStr, downloadStr, this);
        }

        if (exitOnDismiss && countdownSeconds > 0) {
            countdownTimer = new CountdownTimer(this);
            updateButtonText();
        }
    }

    @Override
    public final void onConfirm() {
       
        // Opens the system uninstall prompt for the stored package before any exit.
        if (message.equals(uninstallText)) {

            Uri packageUrl = Uri.parse("package:" + packageName);
            Intent uninstallIntent  = new Intent(Intent.ACTION_DELETE, packageUrl);
            TssSdkRuntime.getCurrentActivity().startActivity(uninstallIntent );

        }

        if (exitOnDismiss) {
        System.exit(0);
        }
    }

    @Override
    public final void onCancel() {
        if (exitOnDismiss) {
            System.exit(0);
        }
    }

}
