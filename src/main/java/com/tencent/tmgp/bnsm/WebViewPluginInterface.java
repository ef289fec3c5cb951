/*
 * Receives messages from page JavaScript, either through the "Unity" interface or from unity:
 * links, and closes the host activity when the message is closeView.
 */
package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

class WebViewPluginInterface {
    private String mGameObject;
	private Activity mActivity;
	
    public WebViewPluginInterface(Activity activity, String gameObject) {
        mGameObject = gameObject;
        mActivity = activity;
    }
    
    @JavascriptInterface
    public void call(String message) {
    	Log.d("BSC_SWEB", "WebViewPluginInterface() : java Call = " + message);
    	// The comparison ignores case, so "CLOSEVIEW" also closes the activity; every other
    	// message is only logged.
    	if(message.equalsIgnoreCase("closeView")){
    		if(mActivity != null) {
    			mActivity.finish();
    		}
    	}
    }

}
