/*
 * An EditText whose clear icon appears only while the field is enabled, focused and not empty, and
 * which empties the text when that icon is tapped. Text changes, focus changes and setEnabled all
 * recompute visibility through setClearIconVisible. onTouchEvent reacts only while the icon is
 * present.
 */
package valsazo.android.gtma.lib.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;

public class ClearableEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        init(context);  
    }

	private void init(Context context) {    
		if (!isInEditMode()) {
			// When the context is a ProxyFragmentActivity, the icon id comes from the library
			// resources of its getMacActivity(); otherwise it comes from MacManager. Bounds are
			// set because setCompoundDrawables draws with the drawable's existing bounds.
			if (context instanceof ProxyFragmentActivity)
				clearDrawable = context.getResources().getDrawable(((ProxyFragmentActivity)context).getMacActivity().getLibRes().getClearableEditTextDrawableResId());  
			else 
				clearDrawable = getResources().getDrawable(MacManager.getInstance(null).getLibRes().getClearableEditTextDrawableResId());  
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());  
		}
        setClearIconVisible(false);  
        setOnFocusChangeListener(this);  
        addTextChangedListener(this); 
    }  


    @Override  
    public void afterTextChanged(Editable s) {
    }  

    @Override  
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
    }

    @Override  
    public void onTextChanged(CharSequence s, int start, int before, int count) {  
        setClearIconVisible(hasFocus() && isEnabled() && s.length() > 0);
    }  

	public Drawable getClearDrawable() {
		return clearDrawable;
	}

	@Override  
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus&& isEnabled()) {  
            setClearIconVisible(getText().length() > 0);
        } else {  
            setClearIconVisible(false);  
        }  
    }

    @Override  
    public boolean performClick() {  
        return super.performClick();  
    }  

    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        if (getCompoundDrawables()[2] != null) {  

            if (event.getAction() == MotionEvent.ACTION_UP) {  
                // Hit test on the icon's strip: with width 400, right padding 16 and an icon 48
                // wide, x must fall between 336 and 384.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())  
                        && (event.getX() < ((getWidth() - getPaddingRight())));  
                if (touchable) {  
                    this.setText("");  
                }
                // This runs on each release while the icon shows, whether or not the text was
                // cleared.
                performClick();  
            }  
        }  
        return super.onTouchEvent(event);  
    }  

	public void setClearDrawable(Drawable clearDrawable) {
		this.clearDrawable = clearDrawable;
	}

	protected void setClearIconVisible(boolean visible) {  
        // Only the right drawable changes; the other three are passed back unchanged.
        Drawable right = visible ? clearDrawable : null;  
        setCompoundDrawables(getCompoundDrawables()[0],  
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);  
    }

	@Override
	public void setEnabled(boolean enabled) {
		// The icon is shown only when the field is enabled, focused and not empty.
		setClearIconVisible(enabled && hasFocus() && getText().length() > 0);
		// The icon is computed from the new enabled value before super.setEnabled, because
		// isEnabled would still return the old one.
		super.setEnabled(enabled);
	}
}
