/*
 * The one method CountdownTimer calls on the main thread once per second.
 */
package com.tencent.tersafe2.ui;

public interface CountdownCallback 
{
    void onCountdownTick();
}
