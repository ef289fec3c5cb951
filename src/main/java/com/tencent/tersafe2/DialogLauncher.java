/*
 * Shows a DialogController notice with the given text as title and a fixed confirm word as the
 * message, so the button reads that word plus a count starting at 10.
 */
package com.tencent.tersafe2;

public final class DialogLauncher 
{
    public static void show(String dlgText, Boolean exitOnDismiss) {
        DialogController controller = new DialogController();
        byte[] titleText = null;
        byte[] buttonText = null;
        try {
            titleText = dlgText.getBytes("utf-8");
            buttonText = "确定".getBytes("utf-8");
        } catch (Exception e) {
            return;
        }

        controller.show(null, titleText, buttonText, null, exitOnDismiss, 10, null, null);
    }

}
