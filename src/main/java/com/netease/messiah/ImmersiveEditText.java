/*
 * Shows a native Android text field inside a full-screen translucent dialog over the activity, and
 * reports keyboard size, typed text, submits and outside taps back to native code through the
 * static native callbacks. showInputView records the keyboard type and flags, then createEditBox
 * builds the dialog and field on the UI thread and arms a global-layout listener that measures the
 * keyboard from the visible display frame. updateEditBox and refreshEditBox move or retype the
 * open field. inputFinish, closeInputView and the delayed height check all end in closeEditBox,
 * which tears the dialog down and removes the listener. initialize must run before getInstance
 * returns this object.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ImmersiveEditText {
    private ImmersiveEditBox mEditText = null;
    private Dialog mEditTextDialog = null;
    private View mEditTextView = null;
    private ViewGroup mEditTextViewGroup = null;

    private int mEditTextTop = 0;
    /**
     * Left and right edges of the visible display frame, updated by the layout listener whenever
     * the frame bottom lies within the root view, and returned by getKeyboardLeft and
     * getKeyboardRight.
     */
    private int mKeyboardLeft = 0;
    private int mKeyboardRight = 0;

    private boolean mIgnoreHeightChange = false;
    /**
     * Last measured keyboard height in pixels, taken as root view height minus visible frame
     * bottom. It is -1 right after the listener is armed, so the first measurement counts as a
     * change, and 0 once input ends. Static, so it is shared by every instance.
     */
    private static int mInputViewHeight = 0;
    /**
     * Largest keyboard height seen so far; only the layout listener writes it.
     */
    private static int mMaxInputViewHeight = 0;

    /**
     * Position and width stored by updateEditBox and read by refreshEditBox when it re-adds the
     * field.
     */
    private int mPositionX = 0;
    private int mPositionY = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Android InputType flags already mapped by getInputType, reused by refreshEditBox.
     */
    private int m_vk_type = 0;
    /**
     * 1 selects a multi-line field; any other value gives a single-line field.
     */
    private int m_multiline = 0;

    /**
     * Static, so the activity passed to the most recent constructor is the one every instance
     * uses.
     */
    private static Activity m_activity = null;
    /**
     * Set by initialize, not by the constructor.
     */
    public static ImmersiveEditText instance = null;

    /**
     * One-shot timer for updateEditBox. While it is pending, later calls only update the stored
     * position, width and type; the text refreshed is the one passed to the call that started the
     * timer.
     */
    private Timer mTimer = null;
    /**
     * Timer of the latest keyboard-height change; the UI-thread task compares against it so only
     * the most recently scheduled check acts.
     */
    private Timer mHeightDiffTimer = null;

    /**
     * True when the latest measured height did not grow, which the delayed check treats as the
     * keyboard closing.
     */
    private boolean mClosing = false;

    /**
     * Copied from the last showInputView call.
     */
    private int m_ignoreFloatKeyboard = 0;
    private final Platform mPlatform;

    /**
     * Created in createEditBox and reused by refreshEditBox, which relies on createEditBox having
     * run first.
     */
    private FrameLayout.LayoutParams mLayoutParams = null;

    /**
     * Non-null while the layout listener is registered; keeps it from being added twice.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = null;

    /**
     * Stores the activity in the shared static field and inflates the container layout; native
     * registration waits for initialize.
     */
    public ImmersiveEditText(Activity activity, Platform platform) {
        m_activity = activity;
        mPlatform = platform;
        initEditBox();
    }

    public static ImmersiveEditText getInstance() {
        if(instance == null)Log.e("ImmersiveEditText","instance is null");
        return instance;
    }

    /**
     * Sets the shared instance before NativeRegisterClass, so getInstance returns this object from
     * then on.
     */
    public void initialize(){
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Keyboard type codes accepted from callers and translated by getInputType.
     */
    static final int TYPE_NUMBER = 1;
    static final int TYPE_ALPHABET = 2;
    static final int TYPE_ALPHANUMERIC = 3;
    static final int TYPE_EMAILADDRESS = 4;
    static final int TYPE_PASSWORD = 5;

    /**
     * Native callbacks through which this class reports keyboard size, height changes, final text,
     * outside taps and each text edit.
     */
    public native static void OnKeyboardShow(int width, int height, int visible);
    public native static void OnHeightChanged(float height, boolean visible);
    public native static void OnInputFinish(String text, boolean isSubmit);
    public native static void OnImmersiveTouchesBegin(long id, float x, float y);
    public native static void OnImmersiveTouchesEnd(long id, float x, float y);
    public native static void OnTextChanged(String text);
    public native static void NativeRegisterClass();

    /**
     * Maps a caller keyboard code to Android InputType flags: 5 and 99 give a password text field,
     * 4 an email field, 1 numbers, and 2, 3 and every other code plain text.
     */
    private int getInputType(int type){
        switch(type){
            case TYPE_NUMBER:
                return InputType.TYPE_CLASS_NUMBER;
            case TYPE_ALPHABET:
                return InputType.TYPE_CLASS_TEXT;
            case TYPE_ALPHANUMERIC:
                return InputType.TYPE_CLASS_TEXT;
            case TYPE_EMAILADDRESS:
                return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT;
            case TYPE_PASSWORD:
            case 99:
                return InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Rebuilds the open field with its current text, only below API 30 (R); it does nothing when
     * no dialog is open. This is separate from the listener's own onGlobalLayout below.
     */
    public void onGlobalLayout() {
        if(mEditTextDialog != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            refreshEditBox(mEditText.getText().toString());
        }
    }

    /**
     * Closing state and the height reset run on every call, even when the listener is already
     * registered, so the next layout pass counts as a change.
     */
    private void addOnGlobalLayoutListener(){
        mClosing = false;
        mInputViewHeight = -1;

        if(listener != null)return;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                View rootView = m_activity.getWindow().peekDecorView().getRootView();
                rootView.getWindowVisibleDisplayFrame(r);

                // The gap between the root view's height and the visible frame's bottom is the
                // height covered at the bottom of the window, held in hasShowNavigationBar.
                int hasShowNavigationBar = rootView.getRootView().getHeight() - r.bottom;
                if(hasShowNavigationBar >= 0){
                    mKeyboardLeft = r.left;
                    mKeyboardRight = r.right;
                }

                // Acts only on a changed, non-negative gap. Example: after arming the height is
                // -1; a pass measuring 800 is larger, so mClosing is false and 800 is stored; a
                // later pass measuring 0 is smaller, so mClosing becomes true while the stored 800
                // is kept.
                if(hasShowNavigationBar != mInputViewHeight && hasShowNavigationBar >= 0){

                    if(mInputViewHeight < hasShowNavigationBar){
                        mClosing = false;
                        mInputViewHeight = hasShowNavigationBar;
                    }else{
                        mClosing = true;
                    }
                    // Cancelling any pending check means a burst of layout passes leads to one
                    // check 180 ms after the last change.
                    if(mHeightDiffTimer != null){
                        mHeightDiffTimer.cancel();
                        mHeightDiffTimer = null;
                    }
                    final Timer heightTimer = new Timer();
                    mHeightDiffTimer = heightTimer;
                    heightTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A one-shot timer; cancelling ends its thread after this single run.
                            heightTimer.cancel();
                            m_activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A newer change replaced this timer, so this stale check does
                                    // nothing.
                                    if(mHeightDiffTimer != heightTimer)return;
                                    // A nonzero m_ignoreFloatKeyboard disables closing from here.
                                    // This runs on the UI thread.
                                    if(m_ignoreFloatKeyboard == 0) {
                                        // A closing keyboard finishes input without submitting; a
                                        // stored height under 150 that is not closing reports the
                                        // height as hidden to native code and closes the box.
                                        if (mInputViewHeight < 150 || mClosing) {
                                            if(mClosing){
                                                inputFinish(false);
                                            }else {
                                                OnHeightChanged(mInputViewHeight, false);
                                                mInputViewHeight = 0;
                                                closeEditBox();
                                            }
                                        }
                                    }
                                    // Reached only by the current timer; a stale check returned
                                    // above and leaves the field to the newer timer.
                                    mHeightDiffTimer = null;
                                }
                            });
                        }
                    }, 180);

                    if(mInputViewHeight > mMaxInputViewHeight){
                        mMaxInputViewHeight = mInputViewHeight;
                    }
                    // A zero gap while closing cancels the dialog at once, whose cancel listener
                    // calls inputFinish(false), and drops the pending check so the delayed check
                    // does not also run.
                    if(hasShowNavigationBar == 0){
                        if(mClosing && mEditTextDialog != null){
                            mEditTextDialog.cancel();
                            if(mHeightDiffTimer != null){
                                mHeightDiffTimer.cancel();
                                mHeightDiffTimer = null;
                            }
                        }
                    }else{
                        if(mEditText != null){
                            // Gaps under 150 pixels are not reported as a keyboard.
                            if(hasShowNavigationBar < 150)return;
                            int w = rootView.getRootView().getWidth();
                            // Reports the root width and the gap as the keyboard size, with 1 for
                            // visible.
                            OnKeyboardShow(w, hasShowNavigationBar, 1);
                        }
                    }
                }
       }};
       m_activity.getWindow().
                peekDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Unregisters the listener and zeroes the stored height; does nothing when no listener is
     * registered.
     */
    private void removeOnGlobalLayoutListener() {
        if(listener == null)return;
        m_activity.getWindow().
                peekDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        listener = null;
        mInputViewHeight = 0;
    }

    /**
     * Inflated once; the same container view is reused by every dialog and is detached from its
     * previous dialog in closeEditBox.
     */
    private void initEditBox(){
        LayoutInflater li = LayoutInflater.from(m_activity);
        mEditTextView = li.inflate(R.layout.inputview2, null);
        mEditTextViewGroup = (ViewGroup) mEditTextView.findViewById(R.id.layout);
    }

    /**
     * Reports the keyboard hidden with zeros, then the final text with the submit flag, then
     * closes. It returns early once closeEditBox has cleared mEditText, so later calls send
     * nothing.
     */
    private void inputFinish(boolean isSubmit){
        if(mEditText == null)return;
        OnKeyboardShow(0, 0, 0);
        if(mEditText.getText() != null){
            ImmersiveEditText.OnInputFinish(mEditText.getText().toString(), isSubmit);
        }
        mInputViewHeight = 0;
        closeEditBox();
    }

    /**
     * On the UI thread, hides the keyboard, detaches the field and the shared container so the
     * next dialog can attach them again, cancels the dialog and removes the layout listener. Calls
     * after the dialog is gone return at once.
     */
    public void closeEditBox() {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run() {
                if(mEditTextDialog == null)return;
                InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(mEditText != null){
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    ViewGroup vg = (ViewGroup)(mEditText.getParent());
                    if(vg != null)vg.removeView(mEditText);
                }
                ViewGroup vg = (ViewGroup)(mEditTextView.getParent());
                if(vg != null)vg.removeView(mEditTextView);
                mEditTextDialog.cancel();
                mEditTextDialog = null;
                mEditText = null;
                removeOnGlobalLayoutListener();
            }
        });
    }

    /**
     * Builds the dialog and field on the UI thread. f_m_vk_type is already Android InputType
     * flags, and f_color is read as 0xRRGGBB with alpha forced to opaque.
     */
    public void createEditBox(final String s,
                              final String hint,
                              final int f_x,
                              final int f_y,
                              final int f_width,
                              final int f_height,
                              final int f_color,
                              final int f_fontSize,
                              final int f_returnType,
                              final int f_maxLength,
                              final int f_m_vk_type,
                              final int _m_multiline,
                              final int f_bold) {

        mEditTextTop = f_y;
        Log.d("createEditBox", String.format("%d - %d", f_width, f_height));
        m_activity.runOnUiThread(new Runnable()
        {
            public void run() {
                addOnGlobalLayoutListener();

                // Touches that reach the dialog outside the field: down is consumed so the up
                // arrives here; on up, the raw screen point goes to native code as a begin and end
                // pair, then input finishes without submitting.
                mEditTextDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){
                    @Override
                    public boolean onTouchEvent(MotionEvent event){
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            return true;
                        }else if(event.getAction() == MotionEvent.ACTION_UP){
                            float x = event.getRawX();
                            float y = event.getRawY();
                            Log.d("XyqmEditText", "touch on up: ("+x+","+y+")");
                            long id = event.getPointerId(0);
                            ImmersiveEditText.OnImmersiveTouchesBegin(id, x, y);
                            ImmersiveEditText.OnImmersiveTouchesEnd(id, x, y);
                            mInputViewHeight = 0;
                            inputFinish(false);
                            return true;
                        }
                        return false;
                    }
                };
                mEditTextDialog.setCanceledOnTouchOutside(true);
                Window w = mEditTextDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // Full-screen window laid out beyond the screen limits, anchored at the top-left
                // and matching the parent size.
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                        |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                }

                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.x=0;
                lp.y=0;
                lp.width=WindowManager.LayoutParams.MATCH_PARENT;
                lp.height=WindowManager.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);

                // Offsets subtracted from the caller position. From API 30 the window stops
                // fitting system windows and no offset applies. On API 28–29 in landscape, the
                // left inset applies only for rotation 3, or 4 on API 28; in portrait the top
                // inset applies, e.g. a 60-pixel inset with f_y 500 gives topMargin 440.
                int offset_x = 0;
                int offset_y = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    w.setDecorFitsSystemWindows(false);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    Configuration configuration = m_activity.getResources().getConfiguration();

                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int rotation = MessiahNativeActivity.getScreenOrientation();
                        WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
                        if (insets != null) {
                            if(rotation != 3 && !(rotation == 4 && Build.VERSION.SDK_INT == 28)){
                                offset_x = 0;
                            }else {
                                offset_x = insets.getSystemWindowInsetLeft();
                            }
                        }
                    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
                        if (insets != null) {
                            offset_y = insets.getSystemWindowInsetTop();
                        }
                    }
                }

                mEditText = new ImmersiveEditBox(m_activity.getApplicationContext());
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setBackgroundColor(Color.TRANSPARENT);

                if(f_bold == 1){
                    mEditText.setTypeface(mEditText.getTypeface(), Typeface.BOLD);
                }else{
                    mEditText.setTypeface(mEditText.getTypeface(), Typeface.NORMAL);
                }

                // Multi-line fields undo this below, because setInputType with the multi-line flag
                // and setMaxLines(15) replace the single-line state.
                mEditText.setSingleLine();
                if(_m_multiline == 1){

                    mEditText.setGravity(Gravity.TOP|Gravity.LEFT);
                }else{
                    mEditText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                }

                // Return key action: 1 send, 2 none, 3 go, 4 search, any other value done. Each
                // also disables the extracted full-screen IME UI, so the field stays in view.
                if(f_returnType == 1){
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }else if(f_returnType == 2){
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }else if(f_returnType == 3){
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }else if(f_returnType == 4){
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }else{
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }

                if(_m_multiline == 1) {
                    mEditText.setGravity(Gravity.TOP|Gravity.LEFT);
                    mEditText.setInputType(f_m_vk_type|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEditText.setMaxLines(15);
                }else{
                    mEditText.setInputType(f_m_vk_type);
                }
                // A positive max length installs a length filter; 0 or a negative value leaves the
                // default filters.
                if(f_maxLength > 0) {
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(f_maxLength)});
                }
                mEditText.setPadding(0, 0, 0, 0);
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f_fontSize);
                // e.g. 0x33CC66 gives red 0x33, green 0xCC, blue 0x66 at full alpha; bits above
                // the low 24 are ignored.
                mEditText.setTextColor(Color.argb(0xff, (f_color >> 16) & 0xff, (f_color >> 8) & 0xff, f_color & 0xff));

                // Sends the whole text to native code after each edit, including the setText
                // below, because the watcher is already attached.
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(mEditText.getText() != null){
                            ImmersiveEditText.OnTextChanged(mEditText.getText().toString());
                        }
                    }
                });

                // Any of the five actions the field can be configured with submits the text; other
                // IDs fall back to default handling.
                mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Log.d("initInputView", String.format("actionId: %d", actionId));
                        if(actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_NONE ||
                                actionId == EditorInfo.IME_ACTION_SEND ||
                                actionId == EditorInfo.IME_ACTION_GO ||
                                actionId == EditorInfo.IME_ACTION_SEARCH){
                            inputFinish(true);
                            return true;
                        }
                        return false;
                    }
                    });

                mEditText.setText(s);
                mEditText.setHint(hint);
                // Puts the cursor at the end.
                mEditText.setSelection(mEditText.getText().length());

                // Position and size come from caller pixels minus the inset offsets; the explicit
                // width and height replace WRAP_CONTENT.
                mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutParams.leftMargin = f_x - offset_x;
                mLayoutParams.topMargin = f_y - offset_y;
                mLayoutParams.width = f_width;
                mLayoutParams.height = f_height;
                mLayoutParams.gravity = Gravity.START | Gravity.TOP;
                mEditTextViewGroup.addView(mEditText, mLayoutParams);
                mEditTextDialog.setContentView(mEditTextView);
                // Cancelling the dialog, by back key or by the cancel calls above, finishes input
                // without submitting.
                mEditTextDialog.setOnCancelListener(new Dialog.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        inputFinish(false);
                    }});
                // Requests the keyboard only after the dialog is shown, when the field is attached
                // to a visible window.
                mEditTextDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditText, 0);
                    }
                });
                // Keeps the keyboard up and stops the window from resizing or panning, so the
                // layout listener sees the keyboard only as a smaller visible frame.
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                mEditText.requestFocus();
                mEditTextDialog.show();
            }
        });
    }

    /**
     * Returns false while a dialog exists. Otherwise it stores the mapped type and the multi-line
     * and ignore flags for later refreshes, and queues creation on the UI thread, returning true
     * before the dialog exists. createEditBox takes its arguments in a different order.
     */
    public boolean showInputView(final String s,
                                 final String hint,
                                 int f_vk_type,
                                 final int f_returnType,
                                 final int f_maxLength,
                                 final int _m_multiline,
                                 final int f_x,
                                 final int f_y,
                                 final int f_width,
                                 final int f_height,
                                 final int f_fontSize,
                                 final int f_color,
                                 final int f_bold,
                                 final int _m_ignoreFloatKeyboard) {
        if(mEditTextDialog != null){
            Log.e("showInputView", "Cannot show input view more than once.");
            return false;
        }

        int f_m_vk_type = getInputType(f_vk_type);
        m_vk_type = f_m_vk_type;
        m_multiline = _m_multiline;
        m_ignoreFloatKeyboard = _m_ignoreFloatKeyboard;

        createEditBox(s, hint, f_x, f_y, f_width, f_height
                ,f_color, f_fontSize, f_returnType, f_maxLength, f_m_vk_type, _m_multiline, f_bold);
        return true;
    }

    /**
     * Returns false when a dialog exists but the stored height is 0. Otherwise it sends the text
     * without submitting and closes, without the zero keyboard report that inputFinish sends. With
     * no dialog it does nothing and returns true.
     */
    public boolean closeInputView() {
        if(mEditTextDialog != null) {
            if(mInputViewHeight == 0)return false;
            mInputViewHeight = 0;
            if(mEditText != null){
                if(mEditText.getText() != null){
                    OnInputFinish(mEditText.getText().toString(), false);
                }
            }
            closeEditBox();
        }
        return true;
    }

    /**
     * Reapplies text, cursor, type and gravity, then re-adds the field at the position stored by
     * updateEditBox. Offsets follow the same API 28–29 rules as createEditBox, and no offset
     * applies on other levels. Only left, top and width change; the height stays as createEditBox
     * set it.
     */
    private void refreshEditBox(final String text){
        m_activity.runOnUiThread(new Runnable()
        {
            public void run() {
                if(mEditTextDialog == null)return;

                int offset_x = 0;
                int offset_y = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                    Configuration configuration = m_activity.getResources().getConfiguration();

                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int rotation = MessiahNativeActivity.getScreenOrientation();
                        WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
                        if (insets != null) {
                            if(rotation != 3 && !(rotation == 4 && Build.VERSION.SDK_INT == 28)){
                                offset_x = 0;
                            }else {
                                offset_x = insets.getSystemWindowInsetLeft();
                            }
                        }
                        Log.e("ImmersiveEditText", "rotation: "+Integer.toString(rotation)+" offset_x: " + Integer.toString(offset_x));
                    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        WindowInsets insets = m_activity.getWindow().getDecorView().getRootWindowInsets();
                        if (insets != null) {
                            offset_y = insets.getSystemWindowInsetTop();
                        }
                    }
                }

                // setText fires the text watcher, so native code receives this text again.
                mEditText.setText(text);
                mEditText.setSelection(mEditText.getText().length());
                if(m_multiline == 1) {
                    mEditText.setInputType(m_vk_type|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    mEditText.setMaxLines(15);
                    mEditText.setGravity(Gravity.TOP|Gravity.LEFT);
                }else{
                    mEditText.setInputType(m_vk_type);
                    mEditText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                }

                // Removing and re-adding the field applies the changed margins held in the shared
                // params object.
                ViewGroup vg = (ViewGroup)(mEditText.getParent());
                if(vg != null)vg.removeView(mEditText);

                mLayoutParams.leftMargin = mPositionX - offset_x;
                mLayoutParams.topMargin = mPositionY - offset_y;
                mLayoutParams.width = mWidth;
                mEditTextViewGroup.addView(mEditText, mLayoutParams);
                mEditText.requestFocus();
            }
        });
    }

    /**
     * Stores the new geometry and mapped type at once, then refreshes on the UI thread about 10 ms
     * later. It returns true in every case.
     */
    public boolean updateEditBox(final String text,
                                 int f_x,
                                 int f_y,
                                 int f_width,
                                 int f_height,
                                 int f_vk_type){

        mPositionX =  f_x;
        mPositionY = f_y;
        mWidth = f_width;
        mHeight = f_height;
        m_vk_type = getInputType(f_vk_type);

        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshEditBox(text);
                    // Clearing mTimer lets the next update schedule a new refresh.
                    mTimer.cancel();
                    mTimer = null;
                }
            }, 10);
        }
        return true;
    }

    public int getKeyboardLeft(){
        return mKeyboardLeft;
    }

    public int getKeyboardRight(){
        return mKeyboardRight;
    }
}
