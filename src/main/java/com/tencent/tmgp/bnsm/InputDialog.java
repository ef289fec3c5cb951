/*
 * Fullscreen dialog holding one single-line edit field whose input type follows a KeyboardType.
 * Its listeners cast the context to InputActivity, so it must be built with one. Each text change
 * goes to OnChangedText, Done or Enter goes to OnActionDone, and Back goes to OnActionCancel; the
 * last two are followed by dismiss. The constructor requests the soft keyboard through a delayed
 * post on InputActivity's handler, and a failure there finishes the input activity.
 */
package com.tencent.tmgp.bnsm;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

public class InputDialog extends Dialog {
	public static final String TAG = "BSC_INPUTDLG";
    /**
     * Keeps an insert only if all of its characters are ASCII letters or digits: returning null
     * keeps it and "" drops the whole chunk, so pasting ab-1 adds nothing. A deletion passes an
     * empty source, which fails the + match, and the "" returned is the same empty replacement, so
     * deleting still works.
     */
    protected InputFilter filterAlphaNum = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches())
            {
                return "";
            }

            return null;
        }
    };

    private TextWatcher textWatcher = new TextWatcher()
    {
        // Also fires when show or setText change the text in code, so those values are reported
        // too.
        public void afterTextChanged(Editable s)
        {
            ((InputActivity)mContext).OnChangedText(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,int count)
        {
        }
    };

    private Context mContext;
	private KeyboardType mKeyboardType = KeyboardType.Default;
	private EditTextView mEditText;
	
	public InputDialog(Context context, KeyboardType _keyboardType) {
		super(context);
		
		Log.d(TAG, "InputDialog type:" + _keyboardType.toString());
		
		mContext = context;
		mKeyboardType = _keyboardType;
		
		// requestWindowFeature must run before setContentView, or the framework throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		EditText edit = setEditTextView(context);

		LinearLayout layout = new LinearLayout(context);
		layout.addView(edit);

		setContentView(layout);
	}
	private EditText setEditTextView(Context context) {
		Log.d(TAG, "setEditTextView");
		
		mEditText = new EditTextView(context);
		mEditText.setSingleLine();
		// Sets Done as the keyboard's action and turns off the fullscreen extract editor in
		// landscape.
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
        mEditText.setOnEditorActionListener(editorAction);
        mEditText.addTextChangedListener(textWatcher);
		
		switch (mKeyboardType) {
		// The visible-password variation with the english input-mode hint asks for a Latin
		// keyboard, and the filter limits input to letters and digits.
		case ASCIICapable:
			// 텍스트(영문)
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mEditText.setPrivateImeOptions("defaultInputmode=english;");

            mEditText.setFilters(new InputFilter[]{filterAlphaNum});
			break;
		case NumbersAndPunctuation:
			// 텍스트(일반)
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case URL:
			// 텍스트, URI, 보기
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case NumberPad:
			// number pad, 보기
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case PhonePad:
			// number pad, 보기
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case NamePhonePad:
			// 텍스트(일반)
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case EmailAddress:
			// 텍스트, 주소
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case Default:
		default:
			// Default
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		mEditText.requestFocus();

        // Runs from the constructor, before show; the 100 ms delay lets the dialog be shown first,
        // since showSoftInput needs the view in a shown window.
        ShowKeyboard();
		return mEditText;
	}

    public void ShowKeyboard() {
        try {
            InputActivity.GetHandlerMain().postDelayed(new Runnable(){
                @Override public void run(){
                    try {

                        Log.d(TAG, "mImm.showSoftInputFromInputMethod");

                        // The service is taken from MainActivity's instance, so this throws if
                        // there is none and the catch finishes the input activity.
                        InputMethodManager mImm = (InputMethodManager)MainActivity.GetInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(mImm != null) {
                            mImm.showSoftInput(mEditText, 0);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Log.w(TAG, e.getMessage() == null ? "ShowKeyboard() : run() exception!!" : e.getMessage());
                        InputActivity.FinishInputActivity();
                    }
                }
            }, 100);
        } catch(Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage() == null ? "ShowKeyboard() exception!!" : e.getMessage());
            InputActivity.FinishInputActivity();
        }
    }

    public void HideKeyboard(){
        try {
            InputActivity.GetHandlerMain().postDelayed(new Runnable(){
                @Override public void run(){
                    Log.d(TAG, "mImm.showSoftInputFromInputMethod");
                }
            }, 100);
        } catch(Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage() == null ? "HideKeyboard() exception!!" : e.getMessage());
            InputActivity.FinishInputActivity();
        }
	}

	/**
	 * Null or empty text keeps the current content; otherwise the cursor goes to the end so typing
	 * appends.
	 */
	public void show(String beforeInputText) {
		if (!TextUtils.isEmpty(beforeInputText)) {
            mEditText.setText(beforeInputText);
            mEditText.setSelection(beforeInputText.length());
		}
		
		super.show();
	}

    public void setText(String beforeInputText)
    {
        // Unlike show, this does not move the cursor to the end and does not show the dialog.
        mEditText.setText(beforeInputText);
    }

	private TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.d(TAG, "onEditorAction");
			// Done is tested first, so the key event is read only for other actions; both branches
			// return false.
			if(actionId == EditorInfo.IME_ACTION_DONE || 
					(event.getAction() == KeyEvent.ACTION_DOWN 
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 리턴키 입력시
				
				HideKeyboard();
				
				((InputActivity)mContext).OnActionDone(mEditText.getText().toString());

				dismiss();

				return false;
			}
			return false;
		}
	};

	private class EditTextView extends EditText {
		public EditTextView(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			Log.d(TAG, "onKeyPreIme(keyCode:" + keyCode + "event:"
					+ event.toString() + ")");
			boolean result = true;
			MainActivity.UnityEcho("onKeyPreIme : " + keyCode);

			// Back is caught before the keyboard sees it, so one press both reports cancel and
			// closes the dialog. Returning true consumes it, and other keys get default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) { // 뒤로 키 입력시
				
				HideKeyboard();
				
				((InputActivity)mContext).OnActionCancel();
				
				dismiss();
			} else {
				result = super.onKeyPreIme(keyCode, event);
			}
			return result;
		}
	}
	

}
