/*
 * Plain holder of a dialog's byte texts, exit flag and countdown, with public fields and no logic.
 */
package com.tencent.tersafe2;

final class DialogParams
{
    public byte[] titleBytes;
    public byte[] messageBytes;
    public byte[] positiveBytes;
    public byte[] negativeBytes;
    public boolean exitOnDismiss;
    public int countdownSeconds;
    public byte[] extraBytes1;
    public byte[] extraBytes2;
}
