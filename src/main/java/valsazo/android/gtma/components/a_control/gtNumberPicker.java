/*
 * An EditText used as an integer chooser: tapping it opens an AlertDialog holding a NumberPicker
 * that is bounded by minValue and maxValue and starts from the current text. Confirming writes the
 * picked number back as the field's text, and cancelling leaves the text unchanged. Title and
 * bounds are read when the dialog is built, so they must be set before the tap. Both bounds start
 * at 0, which gives a picker offering only 0 until they are changed.
 */
package valsazo.android.gtma.components.a_control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class gtNumberPicker extends EditText {


	private String title = "";
    private int minValue = 0;
    private int maxValue = 0;

    /**
     * The dialog is built with the context passed at construction, captured here.
     */
    private void bindClickListener(final Context context) {
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	gtNumberPicker.this.showDialog(context);
            }
        });
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }
    
    public String getTitle(){
    	return title;
    }


    /**
     * Changing a bound does not touch a dialog that is already open; the new bound applies the
     * next time showDialog runs.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
    
    public void setTitle(String title){
    	this.title = title;
    }

    public void showDialog(Context context) {
    	
    	AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        // An outer vertical layout holds a horizontal row, and that row holds the picker; both are
        // centred, so the picker sits in the middle of the dialog.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout vLayout = new LinearLayout(context);
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        vLayoutParams.weight = 1f;
        vLayout.setLayoutParams(vLayoutParams);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(vLayout);

        final NumberPicker picker = new NumberPicker(context);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pickerParams.gravity = Gravity.CENTER;
        pickerParams.weight = 1f;
        picker.setLayoutParams(pickerParams);
        // Bounds go in before the value, since the picker keeps its value within its current
        // range.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // The current text should be a plain integer; empty or non-numeric text leaves the picker
        // at its minimum value.
        try {
            picker.setValue(Integer.parseInt(getText().toString()));
        } catch (NumberFormatException e) {
            picker.setValue(minValue);
        }
        picker.setFocusable(false);
        vLayout.addView(picker);

        builder.setView(layout);
        builder.setTitle(this.title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Integer.toString writes plain decimal digits, which the parse above reads back
				// on the next tap.
				gtNumberPicker.this.setText(Integer.toString(picker.getValue()));
			}
		});
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // the click.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        AlertDialog ad = builder.create();
        ad.show();
    }

	
	public gtNumberPicker(Context context) {
		 this(context, null);
	}
	
	public gtNumberPicker(Context context, AttributeSet attributeSet) {
	        this(context, attributeSet, android.R.attr.editTextStyle);
	}
	
	/**
	 * The other two constructors delegate here, so every instance binds the tap listener.
	 */
	public gtNumberPicker(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
        bindClickListener(context);
	    }
	
}
