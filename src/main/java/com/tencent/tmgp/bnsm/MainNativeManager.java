/*
 * Loads the bnsmNative library when the class is first used and declares two native methods; the
 * three Java methods only write their argument to the log under the BSC_Native tag.
 */
package com.tencent.tmgp.bnsm;

import android.util.Log;

public class MainNativeManager {

	static {
		System.loadLibrary("bnsmNative");
	}

	public native void Init(String str);
	public native String HelloWorld();
	
	public void testCallback(String str){
		Log.d("BSC_Native", "MainNativeManager.testCallback() = " + str);
	}
	
	public static void testCB2(){
		Log.d("BSC_Native", "testCB2()");
	}
	
	public static void NativeException(String exceptionInfo)
	{
		Log.d("BSC_Native", "NativeException() : exceptionInfo = " + exceptionInfo);
	}
}
