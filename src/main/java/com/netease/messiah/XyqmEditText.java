/*
 * Shows a transparent, borderless dialog with an inflated text field and buttons, so that native
 * game code can collect text on Android. Native code calls showInputView to set up and open the
 * dialog. A global layout listener on the activity root then measures how much height the soft
 * keyboard takes, reports it through the native callbacks and moves the edit row just above the
 * keyboard. Editor actions, the buttons, taps on the backdrop, the keyboard closing and dialog
 * cancel all end in inputFinish, which reports the text and resets keyboard state. initialize must
 * run after construction, or getInstance returns null.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class XyqmEditText {

	private EditText editText;
	private View mView;
	private FrameLayout m_edit_layout = null;
	private LinearLayout m_linear_layout = null;
	private Button m_okBtn = null;
	private Button m_cancelBtn = null;
	private Button m_emoteBtn = null;
	private Button m_delBtn = null;
	
	/**
	 * Static, so every instance shares it; each constructor overwrites it.
	 */
	static private Activity m_activity;
	private Platform mPlatform;
	
	private View.OnClickListener m_okBtnListener = null;
	private View.OnClickListener m_cancelBtnListener = null;
	private View.OnClickListener m_emoteBtnListener = null;
	private View.OnClickListener m_delBtnListener = null;
	
	/**
	 * Holds the last non-hint text given to showInputView; only that method writes it.
	 */
	private String m_text = "";
	private Dialog mInputViewDialog = null;
	private Rect m_location = null;
	/**
	 * The offsetY argument of showInputView; a negative value makes updateLocationType park the
	 * edit row at top margin -2000.
	 */
	private int m_deltaH = 0;
	/**
	 * Milliseconds to wait before updateEditViewVisible runs in updateLocationType; zero or less
	 * means no wait.
	 */
	private int m_delayTime = 0;
	private int m_multline = 0;
	/**
	 * 0 keeps the edit row at the top of the dialog, 1 places it at m_keyboard_h.
	 */
	private int m_location_type = 0;
	/**
	 * Top margin computed by updateKeyboardHeight, used when the location type is 1.
	 */
	private int m_keyboard_h = 0;
	/**
	 * Set once the layout listener sees a keyboard taller than 150; it makes inputFinish send
	 * OnKeyboardShow(0, 0, 0) only for a keyboard that was reported as shown.
	 */
	private boolean m_is_vkb_shown = false;
	/**
	 * Set by inputFinish before it cancels the dialog, so the cancel listener does not report a
	 * second finish.
	 */
	private boolean m_input_finished = false;
	private int m_edit_left = 0;
	private int m_edit_top = 0;
	private int m_vk_type = InputType.TYPE_CLASS_TEXT;
	
	private int mKeyboardLeft = 0;
	private int mKeyboardRight = 0;
	private int mRootWidth = 0;
	private int mRootHeight = 0;
	
	/**
	 * Last height difference seen while the dialog was visible; repeated layout passes with the
	 * same value are skipped, and inputFinish resets it to 0.
	 */
	static private int mInputViewHeight = 0;
	
	/**
	 * Assigned only in initialize, not in the constructor.
	 */
	static public XyqmEditText instance = null;

	/**
	 * Keyboard type codes sent by native code and mapped in getInputType.
	 */
	static final int TYPE_NUMBER = 1;
	static final int TYPE_ALPHABET = 2;
	static final int TYPE_ALPHANUMERIC = 3;
	static final int TYPE_EMAILADDRESS = 4;
	static final int TYPE_PASSWORD = 5;

	static {
		// Loaded when the class initializes, so the native methods below can resolve before any
		// instance exists.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("Game");
	}

	/**
	 * Builds the whole view at once, so the activity window's decor view must already exist;
	 * initInputView reads its size.
	 */
	public XyqmEditText(Activity activity, Platform platform) {
		m_activity = activity;
		mPlatform = platform;
		XyqmEditText.this.initInputView();
	}

	/**
	 * Logs an error and returns null until some instance has run initialize.
	 */
	static public XyqmEditText getInstance() {
		if (instance == null) {
			Log.e("XyqmEditText", "instance is null");
		}
        return instance;
   }
	
	public void initialize() {
		instance = this;
		XyqmEditText.this.NativeRegisterClass();
	}

	private void initInputView() {
		
		mView = LayoutInflater.from(m_activity).inflate(R.layout.xyqmuiinputview, null);
		m_linear_layout = (LinearLayout) mView.findViewById(R.id.base_linear_layout);
		m_edit_layout = (FrameLayout) mView.findViewById(R.id.edit_frame_layout);
		editText = (EditText) mView.findViewById(R.id.edit_text);
		// These sizes may still be 0 before the first layout; every global layout callback
		// refreshes them.
		View activityRootView = m_activity.getWindow().peekDecorView().getRootView();
		mRootWidth = activityRootView.getRootView().getWidth();
		mRootHeight = activityRootView.getRootView().getHeight();
		Log.e("XyqmEditText", "init input view:" + Integer.toString(mRootWidth) + " " + Integer.toString(mRootHeight));
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				Log.e("XyqmEditText", "on global layout");
				Log.d("XyqmEditText", "visible:" + XyqmEditText.this.isVisible());
				activityRootView.getWindowVisibleDisplayFrame(r);
				XyqmEditText.this.mRootWidth = activityRootView.getRootView().getWidth();
				XyqmEditText.this.mRootHeight = activityRootView.getRootView().getHeight();
				Log.e("XyqmEditText", "view: " + Integer.toString(XyqmEditText.this.mRootWidth) + " " + Integer.toString(XyqmEditText.this.mRootHeight));
				Log.e("XyqmEditText", "rect: " + Integer.toString(r.left) + "," + Integer.toString(r.top) + "," + Integer.toString(r.right) + "," + Integer.toString(r.bottom));
				
				// The visible frame shrinks by the keyboard height. For example, a root of 2400
				// with a visible frame of 1500 gives 900, which is a shown keyboard.
				int heightDiff = XyqmEditText.this.mRootHeight - r.height();
				Log.e("XyqmEditText", "heightDiff: " + Integer.toString(heightDiff));
				// When the dialog is hidden, no state changes, so keyboard changes for other
				// windows are ignored.
				if (!XyqmEditText.this.isVisible()) {
					return;
				}
				
				// Pixel 4a / Pixel 5：忽略不大于 44 的高度差
				if ((Build.MODEL.equals("Pixel 4a") || Build.MODEL.equals("Pixel 5")) && heightDiff > 0 && heightDiff <= 44 && mInputViewHeight > heightDiff)  {
				    // For example, a difference of 40 after an earlier 900 becomes 0 and is
				    // handled as a closed keyboard.
				    heightDiff = 0;
				}

				// Saves the visible frame's horizontal extent for getKeyboardLeft and
				// getKeyboardRight.
				if (heightDiff >= 0) {
				    mKeyboardLeft = r.left;
					mKeyboardRight = r.right;
				}
				
				// Same height as the last pass: nothing new to report.
				if (heightDiff == mInputViewHeight) {
					return;
				}
				
				if (heightDiff < 0) {
					return;
				}

				// 关闭键盘
				if (heightDiff == 0) {
					// Reports a height of 0, then cancels the dialog; the cancel listener finishes
					// input only if inputFinish has not already run.
					OnHeightChanged(heightDiff, false);
					if (mInputViewDialog != null) {
					    mInputViewDialog.cancel();
					}
				}
				
				// 显示键盘
				if (heightDiff > 150) {
					// Differences from 0 to 150 fall into the else branch, so a keyboard that was
					// shown and then shrinks or closes ends the input as not valid.
					m_is_vkb_shown = true;
					XyqmEditText.this.updateKeyboardHeight(mRootWidth, mRootHeight, heightDiff);
					XyqmEditText.OnKeyboardShow(mRootWidth, heightDiff, 1);
				} else {
					if (m_is_vkb_shown) {
						XyqmEditText.this.inputFinish(false);
					}	
				} 
				// Saved so the next layout pass can detect a repeat.
				XyqmEditText.mInputViewHeight = heightDiff;
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("initInputView", String.format("actionId: %d", actionId));
				// These five actions finish with valid set to true; any other action returns false
				// and the field handles it itself.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NONE
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_GO) {
					XyqmEditText.this.inputFinish(true);
					return true;
				}
				return false;
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int before) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Sends the full text on every edit, including the setText calls in showInputView
				// and the delete button.
				XyqmEditText.OnTextChanged(editText.getText().toString());
			}
		});
		
		m_okBtn = (Button) mView.findViewById(R.id.ok_button);
		m_okBtnListener = new View.OnClickListener(){
			public void onClick(View v){
				// The finish code goes to native code before inputFinish reports the text.
				XyqmEditText.this.OnInputFinishWithCode(11);
				XyqmEditText.this.inputFinish(true);
				}
		};
		m_okBtn.setOnClickListener(m_okBtnListener);
		
		m_cancelBtn = (Button) mView.findViewById(R.id.cancel_button);
		m_cancelBtnListener = new View.OnClickListener(){
			public void onClick(View v){
				XyqmEditText.this.OnInputFinishWithCode(12);
				XyqmEditText.this.inputFinish(false);
				}
		};
		m_cancelBtn.setOnClickListener(m_cancelBtnListener);
		
		m_emoteBtn = (Button) mView.findViewById(R.id.emote_button);
		m_emoteBtnListener = new View.OnClickListener(){
			public void onClick(View v){
				XyqmEditText.this.OnInputFinishWithCode(13);
				XyqmEditText.this.inputFinish(false);
			}
		};
		m_emoteBtn.setOnClickListener(m_emoteBtnListener);
		
		m_delBtn = (Button) mView.findViewById(R.id.del_button);
		m_delBtnListener = new View.OnClickListener(){
			public void onClick(View v){
				// Clearing the text fires afterTextChanged, so native code also receives the empty
				// string.
				editText.setText("");
				}
		};
		m_delBtn.setOnClickListener(m_delBtnListener);
		
		mInputViewDialog = new Dialog(m_activity, R.style.MessiahAlertDialogStyle);
		mInputViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mInputViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!m_input_finished) {
                    inputFinish(false);
                }
                // 稍后再隐藏软键盘
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){

                    @Override
                    public void run() {
                        timer.cancel();
                        View view = m_activity.getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }, 10);
            }
        });
		
		mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    
		    @Override
		    public void onShow(DialogInterface dialog) {
		        InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(editText, 0);

		        m_activity.getWindow().peekDecorView();
		        // Forces the keyboard up in case showSoftInput alone has no effect while the
		        // window is still attaching.
		        imm.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		    }
		});
		
		// A full-size transparent view sits behind mView; a tap on it closes the input through
		// closeInputView.
		FrameLayout previewLayout = new FrameLayout(m_activity);
		View view = new View(m_activity);
		view.setLayoutParams(new FrameLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(0);
		previewLayout.addView(view);
		
		FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		lvp.gravity = Gravity.TOP;
		mView.setLayoutParams(lvp);
		
		previewLayout.addView(mView);
		view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeInputView();
            }
        });
		
		mInputViewDialog.setContentView(previewLayout);
		mInputViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Not touch modal, so touches outside the dialog window reach the activity underneath.
		mInputViewDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		mInputViewDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Returns true right away, without changing any settings, if the dialog is already showing.
	 * Only the scalar fields are set on the calling thread; the field and dialog setup is posted
	 * with runOnUiThread and may run after this returns.
	 */
	public boolean showInputView(String text, int keyboardType, int returnType,
							   int maxLength, int inputFlag, int left, int top, int w, int h, int offsetY, int datectionConfig, int isShowEmote, int isMultiLine, int multiLineDelayTime)
	{
		if (mInputViewDialog.isShowing()){
			return true;
		}

		int inputType = getInputType(keyboardType);
		m_vk_type = inputType;
		m_deltaH = offsetY;
		m_delayTime = multiLineDelayTime;
		m_multline = isMultiLine;
		m_edit_left = 0;
		m_edit_top = 0;

		// Bit 0x0008 of inputFlag turns off suggestions; bit 0x0004 below shows text as a hint
		// instead of as content.
		if((inputFlag & 0x0008) != 0)
		{
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		final int inputTypeFlags = inputType;
		
		final boolean isHint = (inputFlag & 0x0004) != 0;
				 
		m_activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Window window = mInputViewDialog.getWindow();
				
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				if(m_multline == 1)
				{
					editText.setInputType(inputTypeFlags|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
				else
				{
					editText.setInputType(inputTypeFlags);
				}
				editText.requestFocus();
				// Cleared before show so that a cancel during this session reports a finish.
				m_input_finished = false;
				mInputViewDialog.show();
				
				// Runs after show so that isVisible is true and the layout update is actually
				// posted.
				XyqmEditText.this.setLocationType(0);

				if(isHint)
				{
					// In hint mode m_text keeps the value from the previous session.
					editText.setText("");
					editText.setHint(text);
				}
				else
				{
					m_text = text;
					editText.setText(m_text);
					// Puts the cursor at the end of the preset text.
					editText.setSelection(editText.getText().length());
					if(m_text.length() == 0)
					{
						editText.setHint("");
					}
				}
				
				editText.setFocusable(true);
				editText.setEnabled(true);
				editText.requestFocus();
				
				// Return types 1 to 4 choose send, none, go and search; any other value gives
				// done. The two flags keep the keyboard from covering the screen with its own
				// editor.
				if(returnType == 1)
				{
					editText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if(returnType == 2)
				{
					editText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if(returnType == 3)
				{
					editText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else if(returnType == 4)
				{
					editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}
				else
				{
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				}

				View view = window.getDecorView();
				view = view.getRootView();
				if(!view.isInLayout())
				{
					view.requestLayout();
				}

				//自定义最大输入长度
				if(maxLength > 0)
				{
					// A maxLength of 0 or less replaces any length filter left from a previous
					// session with no filter.
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
				}
				else
				{
					editText.setFilters(new InputFilter[0]);
				}
				
				if (isShowEmote == 1) {
					m_emoteBtn.setVisibility(View.VISIBLE);
				} else {
					m_emoteBtn.setVisibility(View.GONE);
				}

				// Landscape uses 106 px of side padding and shows the OK and cancel buttons.
				// Portrait hides OK, cancel and emote whatever isShowEmote says.
				if (mRootWidth > mRootHeight) {
					m_linear_layout.setPadding(60 + 46, 0, 60 + 46, 0);
					m_cancelBtn.setVisibility(View.VISIBLE);
					m_okBtn.setVisibility(View.VISIBLE);
				} else {
					m_linear_layout.setPadding(16, 0, 16, 0);
					m_cancelBtn.setVisibility(View.GONE);
					m_okBtn.setVisibility(View.GONE);
					m_emoteBtn.setVisibility(View.GONE);
				}
				
				// 取消键始终隐藏
				m_cancelBtn.setVisibility(View.GONE);
			}
		});
		return true;
	}

	/**
	 * Runs the finish on the UI thread, with valid set to false, and always returns true.
	 */
	public boolean closeInputView() {
		m_activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				inputFinish(false);
			}
		});
		return true;
	}

	/**
	 * Sends the keyboard-hidden event, the text and a final height of 0 to native code, and only
	 * then cancels the dialog. m_input_finished is set first, so the cancel listener skips a
	 * second report.
	 */
	public void inputFinish(boolean vaild)
	{
		if (m_is_vkb_shown) {
			XyqmEditText.OnKeyboardShow(0, 0, 0);
		}
		
		m_is_vkb_shown = false;
		m_input_finished = true;
		XyqmEditText.OnInputFinish(editText.getText().toString(), vaild);
		XyqmEditText.OnHeightChanged(0, true);
		mInputViewHeight = 0;
		mInputViewDialog.cancel();
	}

	public int getKeyboardLeft()
	{
		return mKeyboardLeft;
	}

	public int getKeyboardRight()
	{
		return mKeyboardRight;
	}

	/**
	 * Stores the type in any case, but only posts a layout update while the dialog is showing.
	 */
	public void setLocationType(int type)
	{
		m_location_type = type;
		if(isVisible())
		{
			m_activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					updateLocationType();
				}
			});
		}
	}

	private void updateLocationType()
	{
		// Makes the dialog window a full-width strip anchored at the top-left, and hides mView
		// until updateEditViewVisible places it.
		Window window = mInputViewDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		window.setAttributes(params);
		mView.setVisibility(View.GONE);
		
		// Multi-line input or a negative offset sends the edit row to top margin -2000, whatever
		// the location type.
		if(m_multline == 1 || m_deltaH < 0)
		{
			m_edit_left = 0;
			m_edit_top = -2000;
		}
		else
		{
			if(m_location_type == 0)
			{
				m_edit_left = 0;
				m_edit_top = 0;
			}
			else if(m_location_type == 1)
			{
				// Places the row at once above the keyboard and returns, so m_delayTime does not
				// apply here.
				m_edit_left = 0;
				m_edit_top = m_keyboard_h;
				updateEditViewVisible();	
				return;
			}
		}
		
		// The delay only applies to location type 0 and to the -2000 case.
		if(m_delayTime > 0)
		{
			new Handler().postDelayed(new Runnable() {
                public void run() {
                	XyqmEditText.this.updateEditViewVisible();
                }
			}, m_delayTime);
		}
		else
		{
			updateEditViewVisible();
		}
	}

	public boolean isVisible()
	{
		return mInputViewDialog.isShowing();
	}

	/**
	 * Sets the top margin that puts mView right on top of the keyboard, then switches to location
	 * type 1. For example, rh 2400, keyboard h 900 and an mView height of 120 give a margin of
	 * 1380.
	 */
	public void updateKeyboardHeight(int rw, int rh, int h)
	{
		int width = mView.getWidth();
		int height = mView.getHeight();
		
		Log.e("XyqmEditText", "updateKeyboardHeight: " + Integer.toString(width) + "," + Integer.toString(height));
		Log.e("XyqmEditText", "updateKeyboardHeight: " + Integer.toString(rh) + "," + Integer.toString(h));
		Log.e("XyqmEditText", "updateKeyboardHeight: " + Float.toString(m_activity.getResources().getDisplayMetrics().density));
		
		m_keyboard_h = rh - h - height;
		setLocationType(1);
	}

	public void updateEditViewVisible()
	{
		// The margins go on the inner linear layout, which moves the edit row inside mView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,  
                FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = m_edit_left;
		params.topMargin = m_edit_top;
		
		mView.setVisibility(View.VISIBLE);
		
		m_linear_layout.setLayoutParams(params);
	}

	/**
	 * Implemented in the native libraries loaded above; every callback to the game goes through
	 * these.
	 */
	public native static void NativeRegisterClass();
	public native static void OnInputFinish(String text, boolean valid);
	public native static void OnHeightChanged(float height, boolean finished);
	public native static void OnInputFinishWithCode(int finishCode);
	public native static void OnTextChanged(String text);
	public native static void OnKeyboardShow(int width, int height, int status);
	
	/**
	 * Number, email and password codes get their own input classes; alphabet, alphanumeric and any
	 * unknown code fall back to plain text.
	 */
	private int getInputType(int type)
	{
		switch (type) {
		case TYPE_NUMBER: {
			return InputType.TYPE_CLASS_NUMBER;
		}

		case TYPE_EMAILADDRESS: {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		case TYPE_PASSWORD: {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		case TYPE_ALPHABET:
		case TYPE_ALPHANUMERIC:
		default:
			break;
		}

		return InputType.TYPE_CLASS_TEXT;
	}
}
