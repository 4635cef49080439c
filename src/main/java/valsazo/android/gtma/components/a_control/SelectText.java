/*
 * Input field whose right-edge icon acts as its own button and whose typing can be switched off
 * separately from its enabled state. setEnabled, setEditable and focus changes only store flags
 * and then call updateAppearance, which rebuilds the key listener, icon, real enabled state and
 * background from enabledState, editable and activated. onTouchEvent splits each tap: a tap on the
 * icon strip calls the listener given to setOnClickListener, while a tap elsewhere makes the field
 * focusable and requests focus. The view starts unfocusable.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.CtrlUtil;

/**
 * @Title 下拉键盘输入框
 * @Description 右侧带选择图标的输入框，点击图标触发点击监听
 */

public class SelectText extends EditText implements View.OnFocusChangeListener {
    private ILibRes libRes = null;
    private Drawable selectDrawable;// 点击选中状态
    private Drawable enabledDrawable;// 可编辑状态
    private Drawable focusedDrawable;// 获取焦点时可编辑
    
    private OnClickListener clickListener;
    /**
     * Holds the listener the EditText was built with, so editing can be restored after
     * updateAppearance has set it to null.
     */
    private KeyListener keyListener = null;
    private boolean enabledState = false;
    private boolean editable = false;
    
    public SelectText(Context context) {
        this(context, null);
    }

    public SelectText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    public SelectText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        libRes = CtrlUtil.getLibRes(context);
        init(context);
    }

    private void init(Context context) {
    	// Skipped in the layout editor, leaving the drawables null; setBounds is needed because
    	// setCompoundDrawables draws with the drawable's own bounds.
    	if(!isInEditMode()){
    		Resources resources = context.getResources();
            selectDrawable = resources.getDrawable(libRes.getSelectTextDrawableResId());
            enabledDrawable = resources.getDrawable(libRes.getEditeTextEnabledDrawableResId());
            focusedDrawable = resources.getDrawable(libRes.getEditeTextFocusedDrawableResId());
            selectDrawable.setBounds(0, 0, selectDrawable.getIntrinsicWidth(), selectDrawable.getIntrinsicHeight());
    	}
    	setOnFocusChangeListener(this);
        keyListener = getKeyListener(); 
        updateAppearance();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    private void updateAppearance() {
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine();
        setLines(1);
        if(isEditable())
        	setKeyListener(keyListener);
        else 
        	setKeyListener(null);
        // Setting the text again applies the new key listener and single-line settings to the
        // current content.
        setText(getText());
        // The icon is shown only while enabled, so icon touch handling in onTouchEvent runs only
        // then.
        Drawable right =  enabledState?selectDrawable:null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
        // The real View is enabled only when both editable and enabledState are true; a read-only
        // field still shows its icon and background.
        super.setEnabled(!editable ? false : enabledState);
        if(enabledState){
			// Uses the focused background only while editable and activated, which onFocusChange
			// keeps equal to focus.
			if(editable && isActivated())
				setBackgroundDrawable(focusedDrawable);
			else
				setBackgroundDrawable(enabledDrawable);
        }else
			setBackgroundDrawable(null);
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Hit zone is the icon-wide strip just inside the right padding: with width 400,
                // padding 10 and icon 40, x must fall between 350 and 390.
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - selectDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                // A tap outside the icon lets the field take focus and so start editing; a tap on
                // the icon keeps it unfocusable so no keyboard opens.
                if(!touchable){
                	setFocusable(true);
                	setFocusableInTouchMode(true);
                	requestFocus();
                	requestFocusFromTouch();
                }
                else {
                	setFocusable(false);
                	setFocusableInTouchMode(false);
				}
            }
                
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - selectDrawable.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                // The icon listener is stored instead of being passed to View, so it fires only
                // for releases inside the icon strip.
                if (touchable  && clickListener != null)
                	clickListener.onClick(this);
                performClick();
            }
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean performClick() {
    	return super.performClick();
    }
    
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}
	
	@Override  
	public void setEnabled(boolean enabled) {
		// Stores the requested state rather than passing it on; updateAppearance decides the real
		// enabled state.
		enabledState = enabled;
		updateAppearance();
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		updateAppearance();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Mirrors focus into the activated state, which updateAppearance reads to choose the
		// background.
		setActivated(hasFocus);
		updateAppearance();
	}
}
