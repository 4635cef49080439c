/*
 * A chip that turns one raw value into a short label, draws it in one of four looks and shows a
 * delete icon while selected. setValue picks the label and the valid flag, setSelected and
 * setViewOnly change state, and each of them ends in refresh, the one place where text, icon and
 * background are applied. Clicking the label selects the chip and reports it to the OnStateChanged
 * listener; clicking the icon hides the whole chip.
 */
package valsazo.android.gtma.lib.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockView extends LinearLayout {
	
	public interface OnStateChanged{
		public void OnSelected(BlockView blockView);
	}
	
	/**
	 * The patterns are tried in declaration order and searched with find, so each may match only
	 * part of the value.
	 */
	static Pattern dotAngleEmptyPattern=Pattern.compile("\\.(.+)<>");
	static Pattern dotAnglePattern=Pattern.compile("\\.(.+)<.+>");
	static Pattern nameAnglePattern=Pattern.compile("([^\\.]+)<.+>");
	static Pattern angleEmailPattern=Pattern.compile("(.+)<.+@.+>");
	static Pattern emailPattern=Pattern.compile("(.+@.+)");

	TextView label;
	ImageView icon;

	int placeholder=0;
	Drawable background;
	Context context;
	int selectBackgroundResId=0;
	int validBackgroundResId=0;
	int invalidBackgroundResId=0;
	private boolean selected;
	private boolean valid;
	private String value="";
	private String displayText="";
	private boolean viewOnly=true;
	private boolean last=false;


	/**
	 * A resource id of 0 leaves the matching image or background unchanged.
	 */
	public BlockView(Context context,int deleteIconResId,int selectBackgroundResId,int validBackgroundResId,int invalidBackgroundResId,boolean viewOnly,final OnStateChanged listener) {
		super(context);
		this.context=context;
		background=getBackground();
		this.selectBackgroundResId=selectBackgroundResId;
		this.validBackgroundResId=validBackgroundResId;
		this.invalidBackgroundResId=invalidBackgroundResId;
		this.viewOnly=viewOnly;
		this.setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		label=new TextView(context);
		label.setTextAppearance(this.context, android.R.style.TextAppearance);
		label.setGravity(Gravity.CENTER_VERTICAL);
		addView(label);
		
		icon=new ImageView(context);
		if (deleteIconResId!=0) 
			icon.setImageResource(deleteIconResId);
		icon.setVisibility(View.GONE);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the whole BlockView, not only the icon, so BlockGroupLayout.getValues
				// skips it.
				setVisibility(GONE);
				
			}
			
		});
		icon.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					setSelected(false);
			}
		});
		
		addView(icon);
		label.setClickable(true);
		label.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// In view-only mode a label click does nothing, so the chip cannot be selected
				// that way.
				if (!BlockView.this.viewOnly) {
					BlockView.this.setSelected(true);
					listener.OnSelected(BlockView.this);
				}
			}
			
		});
		
		refresh();
	}

	/**
	 * No click listeners are attached and refresh is not called, so this chip starts with an empty
	 * label and cannot be selected by clicking.
	 */
	public BlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		background=getBackground();
		label=new TextView(context);
		label.setTextAppearance(this.context, android.R.style.TextAppearance);
		label.setGravity(Gravity.CENTER_VERTICAL);
		addView(label);
		icon=new ImageView(context);
		icon.setVisibility(View.GONE);
		addView(icon);
	}

	/**
	 * A view-only chip shows a trailing comma unless it is last, e.g. "x" becomes "x,". Selection
	 * overrides the valid and invalid backgrounds, and an unselected view-only chip returns to the
	 * background it had when it was built.
	 */
	private void refresh() {
		if (viewOnly) {
			label.setText(displayText+(last ? "" : ","));
			label.setEnabled(false);
		}
		else 
		{
			label.setText(displayText);
			label.setEnabled(true);
		}
		
		if (isSelected()) {
			if (selectBackgroundResId!=0)
				setBackgroundResource(selectBackgroundResId);
			icon.setVisibility(View.VISIBLE);
		}
		else {
			icon.setVisibility(View.GONE);
			if (viewOnly) 
				setBackgroundDrawable(background);
			else 
				if (valid) {
					if (validBackgroundResId!=0)
						setBackgroundResource(validBackgroundResId);
				}
				else {
					if (invalidBackgroundResId!=0)
						setBackgroundResource(invalidBackgroundResId);
				}		
		}
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Refresh runs only when the state really changes, so repeating the same value does
		// nothing.
		if (this.selected!=selected) {
			this.selected = selected;
			refresh();
		}
	}

	// the shown text is taken from the first pattern that matches; otherwise the value is invalid
	public void setValue(String value) {
		// Examples: ".Team<>" and ".Team<x>" show "Team", "Team<x>" shows "Team", and "plain"
		// matches nothing, so it is shown as it is and marked invalid.
		this.value = value;
		valid=true;
		Matcher matcher=dotAngleEmptyPattern.matcher(value);
		if (matcher.find()) {
			displayText=matcher.group(1);
		} else {
			matcher=dotAnglePattern.matcher(value);
			if (matcher.find()) {
				displayText=matcher.group(1);
			} else {
				matcher=nameAnglePattern.matcher(value);
				if (matcher.find()) {
					displayText=matcher.group(1);
				} else {
					matcher=angleEmailPattern.matcher(value);
					if (matcher.find()) {
						displayText=matcher.group(1);
					} else {
						matcher=emailPattern.matcher(value);
						if (matcher.find()) {
							displayText=matcher.group(1);
						} else {
							displayText=value;
							valid=false;
						}
					}
				}
			}
		}
		refresh();
	}

	public void setViewOnly(boolean viewOnly,boolean last) {
		this.last=last;
		// Switching mode always deselects the chip; refresh runs anyway so that a change of last
		// alone still updates the trailing comma.
		if (this.viewOnly!=viewOnly) {
			this.viewOnly=viewOnly;
			setSelected(false);
		}
		refresh();
	}

}
