/*
 * An EditText that can drop trailing zeros from decimal numbers as its text is set. The trimming
 * runs inside setText and only when showEndZero has been set to false. While the flag is null, as
 * after construction, or true, text is shown as given. setShowEndZero re-sets the current text so
 * that a change applies at once.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class gtEditText extends EditText {
	
    private Boolean showEndZero;
	 
	    public gtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    }
	 
	    public gtEditText(Context context, AttributeSet attrs) {
	    // Uses the platform's default edit-text style, so the view looks like a plain EditText.
	    this(context, attrs, android.R.attr.editTextStyle);
	    }
	 
	    public gtEditText(Context context) {
	    this(context, null);
	    }
	 
	    public Boolean getShowEndZero() {
        return showEndZero;
	    }
	 
	    /**
	     * Accepts an optional sign, then digits, then an optional fraction with at least one
	     * digit; "1.", ".5" and "1e3" do not match.
	     */
	    public boolean isNum(String str){
	        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");

	        Matcher isNum = pattern.matcher(str);
	        if(isNum.matches()){
	            return true;
	        }
	        return false;
	    }
	 
	    public void setShowEndZero(Boolean showEndZero) {
        this.showEndZero = showEndZero;
        // TextView's one-argument setText reaches the overridden two-argument method below, so the
        // shown text is reformatted.
        setText(getText().toString());
	    }
	 
	 
	    @Override
	    public void setText(CharSequence text, TextView.BufferType type) {
        // strip trailing zeros (and a dangling decimal point) from decimal numbers
        if(text != null){
            if(showEndZero != null){
                if(!showEndZero){
                    if(isNum(text.toString())){
                        // Only numbers with a decimal point are trimmed, and because isNum
                        // requires a digit first, the point is never at index 0. Example: "12.500"
                        // becomes "12.5", and "3.000" becomes "3." and then "3", while "100" is
                        // left alone.
                        if(text.toString().indexOf(".")>0){
                            text = text.toString().replaceAll("(0)+$", "");
                            // Once all fractional zeros are gone the point would dangle, so it is
                            // dropped as well.
                            if(text.toString().substring(text.length()-1).equals(".")){
                                text = text.toString().substring(0,text.length()-1);
                            }
                        }
                    }
                }
            }
        }
        super.setText(text, type);
	    }


}
