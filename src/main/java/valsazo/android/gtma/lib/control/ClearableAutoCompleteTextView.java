/*
 * An auto-complete field whose clear icon is shown as the right compound drawable while the field
 * has focus and holds text; tapping the icon empties the text. The text and focus callbacks decide
 * visibility through setClearIconVisible, and onTouchEvent reacts only while that drawable is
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
import android.widget.AutoCompleteTextView;

import valsazo.android.gtma.lib.oacb.MacManager;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView implements TextWatcher,
        View.OnFocusChangeListener {
    private Drawable clearDrawable;

    public ClearableAutoCompleteTextView(Context context) {
        this(context, null);  
    }  

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);  
    }  

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        init();  
    }

	private void init() {    
		if (!isInEditMode()) {
			// The icon id comes from the library resources held by MacManager. Bounds are set here
			// because setCompoundDrawables draws with the drawable's existing bounds. In layout
			// preview the drawable stays null.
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
        setClearIconVisible(hasFocus() && s.length() > 0);
    }  

	public Drawable getClearDrawable() {
		return clearDrawable;
	}

	@Override  
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {  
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
                // A tap counts only inside the icon's strip left of the right padding: with width
                // 400, padding 16 and an icon 48 wide, x must fall between 336 and 384.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())  
                        && (event.getX() < ((getWidth() - getPaddingRight())));  
                if (touchable) {  
                    this.setText("");  
                }
                // performClick runs on every release while the icon shows, whether or not the text
                // was cleared.
                performClick();  
            }  
        }  
        return super.onTouchEvent(event);  
    }  

	public void setClearDrawable(Drawable clearDrawable) {
		this.clearDrawable = clearDrawable;
	}

	protected void setClearIconVisible(boolean visible) {  
        // Only the right drawable is replaced; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable right = visible ? clearDrawable : null;  
        setCompoundDrawables(getCompoundDrawables()[0],  
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);  
    }

}
