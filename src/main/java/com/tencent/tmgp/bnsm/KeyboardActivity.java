/*
 * A second text-entry screen: a transparent vertical layout with a single-line edit field above an
 * empty view. onCreate opens the soft keyboard through a post on MainActivity's handler. Done
 * sends the text to Unity's TextDone, hides the keyboard and starts MainActivity, while tapping
 * the empty view hides the keyboard and starts MainActivity without sending anything.
 */
package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KeyboardActivity extends Activity{

	public static final String TAG = "BSC_KEYAV";
	/**
	 * Forwards a message to the Echo method of the Unity object BscPlugin.PluginManager.
	 */
	public static void UnityEcho(String msg)
    {
        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "Echo", msg);
    }

	public static void UnityTextDone(String text)
    {
        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "TextDone", text);
    }
	
	private LinearLayout mLayout;
	private EditText mEditText;
	
	private View mEmptyView;
	private InputMethodManager mImm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.setLayoutParams(params);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mEditText = new EditText(this);
		// Single line, so the keyboard's enter key raises Done instead of adding a line break.
		mEditText.setSingleLine();
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		
		mEmptyView = new View(this);
		
		mEditText.setOnEditorActionListener(mEditorListener);
		mEmptyView.setOnClickListener(mFuncEmptyButton);
		
		mLayout.addView(mEditText);
		mLayout.addView(mEmptyView);

		mLayout.setBackgroundColor(Color.TRANSPARENT);
		mEmptyView.setBackgroundColor(Color.TRANSPARENT);
		
		setContentView(mLayout);
		
		// Fetched before the post below, whose runnable reads it.
		mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		try {
            MainActivity.GetHandlerMain().postDelayed(new Runnable(){
                public void run() {
                	Log.d(TAG, "mImm.showSoftInputFromInputMethod");
                    // Toggles rather than shows, so a keyboard already up at that moment would be
                    // hidden; SHOW_FORCED keeps it open until it is hidden explicitly.
                    mImm.toggleSoftInputFromWindow(mEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }, 0);
            
        } catch(Exception e){
            e.printStackTrace();
            Log.w(TAG, e.getMessage() == null ? "" : e.getMessage());
        }

	}
	
	private View.OnClickListener mFuncEmptyButton = new View.OnClickListener()
	{
		public void onClick(View v) {
			// Returns by starting MainActivity; this activity is not finished here.
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			Intent subActivity = new Intent(KeyboardActivity.this, MainActivity.class);
			startActivity(subActivity);
		}
	};

	private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean ret = false;
			// Only Done is handled and consumed; any other action returns false for default
			// handling.
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE: {
					// The text goes to Unity before the keyboard is hidden and MainActivity is
					// started.
					UnityTextDone(mEditText.getText().toString());
					mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					Intent subActivity = new Intent(KeyboardActivity.this, MainActivity.class);
					if (subActivity != null) {
						startActivity(subActivity);
					}

					ret = true;
				}
				break;
			}
			return ret;
		}
	};

}
