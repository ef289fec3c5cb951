/*
 * Called when the notice dialog's confirm or cancel button is clicked; each click calls exactly
 * one of the two.
 */
package com.tencent.tersafe2.ui;

/**
 * The notice dialog's buttons.
 */
public interface DialogCallback 
{
    void onConfirm();

    void onCancel();
}
