/*
 * Runs a text-entry screen for the Unity side. LaunchInputActivity stores the keyboard type and
 * initial text in static fields and starts this activity from MainActivity. onCreate reads them
 * and shows an InputDialog, which calls back OnChangedText, OnActionDone or OnActionCancel; these
 * forward to the Unity object BscPlugin.PluginManager. The static inst points at the live instance
 * so static calls reach it, and it is cleared whenever the activity finishes itself.
 */
package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class InputActivity extends Activity{

	public static final String TAG = "BSC_InputA";
    private void Log(String text) {
        Log.d(TAG, text);

        // Echoes to Unity only after MainActivity reports that Unity has started.
        if(MainActivity.unityInitCompleteCheck) {
        	MainActivity.UnityEcho("[InputActivity] " + text);
        }
    }
    
    /**
     * Static, so the type set by the last launch stays for later ones.
     */
    private static KeyboardType keyboardType = KeyboardType.Default;
    private static Boolean mPauseFlag;
    private InputDialog mDialog;
    private static String mInputText;
    private static String mInitText = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate()");

        try{
            super.onCreate(savedInstanceState);

            // Set before the dialog is built, because InputDialog's keyboard request asks
            // GetHandlerMain for this instance's handler.
            inst = this;
            
            Looper looper = Looper.getMainLooper();
            // Replaces the field-initialised handler with one bound to the main thread.
            handlerMain = new Handler(looper);
            
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayout root = new LinearLayout(this);
            root.invalidate();

            setContentView(root);

            mDialog = new InputDialog(this, keyboardType);
            ShowInputDialog(mInitText);

            mPauseFlag = false;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log("onResume()");
        super.onResume();

        // Coming back after any pause finishes the activity, so leaving the screen ends the input
        // session, and later SetInputText and FinishInputActivity calls do nothing.
        if(mPauseFlag == true) {
            InputActivity.this.finish();
            inst = null;
        }

        mPauseFlag = false;
    }
    
    @Override
    protected void onPause() {
        Log("onPause()");
        super.onPause();

        mPauseFlag = true;
    }

    @Override
    protected void onDestroy() {
        Log("onDestroy()");
        super.onDestroy();
    }
    
	public InputActivity() {
		super();
	}
	
	/**
	 * Field initialisers bind the handler to the constructing thread's looper; onCreate swaps it
	 * for the main looper.
	 */
	Looper looper = Looper.myLooper();
    protected Handler handlerMain = new Handler(looper);
    public static Handler GetHandlerMain() {
        // Without a live instance, work goes to MainActivity's handler.
        return inst != null ? inst.handlerMain : MainActivity.GetHandlerMain();
    }

    private static InputActivity inst = null;

	public static void LaunchInputActivity(String _keyBoardType, String initText){
        // Finishes any earlier instance first; a non-numeric type then throws from parseInt before
        // the new state is stored.
        FinishInputActivity();

        int type = Integer.parseInt(_keyBoardType);
        keyboardType = KeyboardType.fromValue(type);

        mInitText = initText;

        Log.d(TAG, "LaunchInputActivity() : keyboardType = " + keyboardType + ", initText = " + initText);

        // Without a MainActivity instance nothing starts, but the keyboard type and initial text
        // stay set for the next launch.
        if(MainActivity.GetInstance() != null) {
            Intent intent = new Intent(MainActivity.GetInstance(),InputActivity.class);

            if(intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                Log.d(TAG, "LaunchInputActivity : startActivity = " + intent);

                MainActivity.GetInstance().startActivity(intent);
            }
        }
	}

    public static void FinishInputActivity(){
        if(inst != null) {
            inst.finish();
            inst = null;
        }
    }

    public static void SetInputText(String text) {
        if(inst != null) {
            inst.SetText(text);
        }
    }

    public void ShowInputDialog(String initText) {
        Log("ShowInputDialog() : initText = " + initText);
    	
        mInputText = initText;

		Window window = mDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	    // Fully transparent background, so only the edit field appears over whatever is behind it.
	    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    
		mDialog.show(mInputText);
		Log.w("BSC_MAIN", "ShowInputDialog : " + mInputText);
	}

    /**
     * InputDialog.show skips empty text, so setting an empty string leaves the field as it was.
     */
    public void SetText(String text) {
        if(mDialog != null) {
            mInputText = text;
            mDialog.show(text);
        }
    }

    /**
     * Called by InputDialog after every change, including text set by show or SetText.
     */
    public void OnChangedText(String inputText) {
        mInputText = inputText;
        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "OnChangedText", mInputText);
    }

    /**
     * Reports the final text, then finishes; clearing inst makes later static calls do nothing.
     */
    public void OnActionDone(String inputText) {
        mInputText = inputText;
        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "OnInputDone", mInputText);

        InputActivity.this.finish();
        inst = null;
    }

    public void OnActionCancel() {
        // Cancel reports an empty string.
        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "OnInputCancel", "");

        InputActivity.this.finish();
        inst = null;
    }
}
