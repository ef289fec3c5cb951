package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

class WebViewPluginInterface {
    private String mGameObject;
	private Activity mAV;
	
    public WebViewPluginInterface(Activity av, String gameObject) {
        mGameObject = gameObject;
        mAV = av;
    }
    
    @JavascriptInterface
    public void call(String message) {
    	Log.d("BSC_SWEB", "WebViewPluginInterface() : java Call = " + message);
    	if(message.equalsIgnoreCase("closeView")){
    		if(mAV != null) {
    			mAV.finish();
    		}
    	}
    }

}
