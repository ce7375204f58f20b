/*
 * Wraps an EditText so that in landscape the field never takes real focus and instead opens an
 * expanded editor through WidgetManager and an ExpandEditHelper, while in portrait it behaves as a
 * normal focusable field. The public click, focus and editor-action setters are overridden to only
 * store the caller's listeners in a lazily created ListenerInfo. The internal wrappers installed
 * through super in initAttributes do their own work first and then call those stored listeners. In
 * landscape, focus is tracked through a view tag that updateFocused writes and checkViewFocusedTag
 * reads.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

public class ExpandEditText extends EditText {
    /**
     * Holds the listeners the caller set; the wrappers installed in initAttributes read them on
     * each event.
     */
    public static class ListenerInfo {
        View.OnFocusChangeListener  focusListener;
        View.OnClickListener        clickListener;
        ViewUtils.EditorActionClickListener     editorActionListener;
    }

    /**
     * Set from ViewUtils.isLandscape during construction and never changed afterwards; it decides
     * whether a helper exists and which focus model applies.
     */
    boolean landscape = true;
    private ListenerInfo listenerInfo;
    private ExpandEditHelper helper;

    public ExpandEditText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Hook called from initAttributes while the superclass constructor is still running, so an
     * override must not depend on its own subclass instance fields.
     */
    public ExpandEditHelper createHelper(Context context, AttributeSet attrs, int maxLength) {
        return new ExpandEditHelper(context, this, maxLength);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Starts empty; getListenerInfo creates the holder on first use, so the wrappers never see
        // null.
        this.listenerInfo = null;

        // Stays -1 when there are no attributes, the attribute is absent, or reading it throws.
        int maxLength = -1;
        if (null != attrs) {
            try {
                maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        landscape = ViewUtils.isLandscape(context);

        // A helper exists only in landscape, and every later use of helper checks it for null
        // first.
        this.helper = landscape ? createHelper(context, attrs, maxLength) : null;
        if (landscape) {
            setFocusable(false);
            setCursorVisible(false);
        } else {
            // Only portrait forwards real focus changes; in landscape the field is unfocusable, so
            // focus is reported through updateFocused instead.
            super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (listenerInfoOf(ExpandEditText.this).focusListener != null) {
                        listenerInfoOf(ExpandEditText.this).focusListener.onFocusChange(v, hasFocus);
                    }
                }
            });
        }

        // Installed through super because this class's own setOnClickListener only stores the
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helperOf(ExpandEditText.this) != null) {
                    // Expanded editing starts before the caller's click listener runs.
                    WidgetManager.getInstance().startExpand(ExpandEditText.this, helperOf(ExpandEditText.this));
                }
                if (listenerInfoOf(ExpandEditText.this).clickListener != null) {
                    listenerInfoOf(ExpandEditText.this).clickListener.onClick(v);
                }
            }
        });

        // An editor action first closes the expanded editor, then returns the caller's result, or
        // false when no listener is set.
        super.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (helperOf(ExpandEditText.this) != null) {
                    WidgetManager.getInstance().stopExpand(helperOf(ExpandEditText.this));
                }
                if (listenerInfoOf(ExpandEditText.this).editorActionListener != null) {
                    return listenerInfoOf(ExpandEditText.this).editorActionListener.onEditorAction(v, actionId, event);
                }
                return false;
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replaces the stored listener without touching the wrapper, so expand-on-click keeps
        // working.
        getListenerInfo().clickListener = l;
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        // Only EditorActionClickListener instances are stored; any other listener type is ignored.
        // A stored listener is also handed to the helper when one exists.
        if (l instanceof ViewUtils.EditorActionClickListener) {
            getListenerInfo().editorActionListener = (ViewUtils.EditorActionClickListener) l;
            if (null != helper) {
                helper.setEditorActionListener(getListenerInfo().editorActionListener);
            }
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        getListenerInfo().focusListener = l;
    }

    /**
     * No effect in portrait, where there is no helper.
     */
    public void setOnPassPlainStateChangeListener(PassPlainStateListener l) {
        if (null != helper) {
            helper.setPassPlainStateListener(l);
        }
    }

    public void setPassPlain(boolean bPlain) {
        if (null != helper) {
            helper.setPassPlain(bPlain);
        }
    }

    public void stopExpand() {
        if (null != helper) {
            WidgetManager.getInstance().stopExpand(helper);
        }
    }

    /**
     * In landscape the field cannot hold real focus, so focus is read from the tag, where "1"
     * means focused. Other EditTexts use isFocused, and null gives false.
     */
    public static boolean checkViewFocusedTag(EditText view) {
        if (view instanceof ExpandEditText) {
            ExpandEditText expandEditText = (ExpandEditText) view;
            if (!expandEditText.landscape) {
                Logger2.log("checkFocused: not landscape, direct isFocused");
                return expandEditText.isFocused();
            }
            return view != null && "1".equals(view.getTag(-60875));
        } else {
            return view != null && view.isFocused();
        }
    }

    /**
     * In landscape, records focus in the tag and notifies the stored focus listener. Portrait
     * fields and other EditText types are left untouched.
     */
    public static void updateFocused(EditText view, boolean flag) {
        if (view instanceof ExpandEditText) {
            Logger2.log("updateFocused: " + view + " " + flag);

            ExpandEditText expandEditText = (ExpandEditText) view;
            if (!expandEditText.landscape) {
                Logger2.log("updateFocused: not landscape, update ignore");
                return;
            }

            if (flag) {
                expandEditText.setTag(-60875, "1");
            } else {
                expandEditText.setTag(-60875, "0");
            }
            if (expandEditText.getListenerInfo().focusListener != null) {
                expandEditText.getListenerInfo().focusListener.onFocusChange(expandEditText, flag);
            }
        }
    }

    public static ListenerInfo listenerInfoOf(ExpandEditText expandEditText) {
        return expandEditText.getListenerInfo();
    }

    private ListenerInfo getListenerInfo() {
        return this.listenerInfo != null ? listenerInfo : (listenerInfo = new ListenerInfo());
    }

    public static ExpandEditHelper helperOf(ExpandEditText expandEditText) {
        return expandEditText.helper;
    }
}
