/*
 * Builds a RelativeLayout button with a centred title, which shows text and an icon above it, and
 * a number badge at the title's top-end corner. Its look comes from a small table keyed by status
 * number: setStatusText and setStatusIcon fill entries, and setStatus applies one. Buttons form a
 * tree, where addButton attaches a child, points the child's parentButton here, and rebuilds the
 * popup from all children. Pressing a button that has children toggles its popup after closing
 * ancestor popups, and clicking a child closes its parent's popup. For the more category, opening
 * the popup switches to status 2 and dismissing it switches back to status 1.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.util.ArrayList;
import java.util.List;

public class GTToolButton extends RelativeLayout implements Attributes{
	
	interface OnButtonClickListener {
	}

	public GTToolButton(Context context) {
		this(context, null);
	}

	public GTToolButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GTToolButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		libRes = CtrlUtil.getLibRes(context);
		initViews(context);
	}
	
	/**
	 * May be null, so the badge background is only set when it is present.
	 */
	ILibRes libRes;
	
	/**
	 * style of button appearence
	 */
	public final static int TB_DISPLAYMODE_IFROOM = 0;
	public final static int TB_DISPLAYMODE_TOOLBAR = 1;
	public final static int TB_DISPLAYMODE_MORE = 2;
	
	public final static int TB_CATEGORY_PLATFORM = 0;
	public final static int TB_CATEGORY_MODULE = 1;
	/**
	 * Equals moreCategory below, which is the value the popup code compares against.
	 */
	public final static int TB_CATEGORY_MORE = 2;
	//common categories;
	final int moduleCategory = 1;
	final int moreCategory = 2;
	
	TextView titleView, numberView;
	MenuPopWindow popupWindow;
	GTToolButton parentButton;
	/**
	 * Starts at 0 and changes only through setStatus with a status number that has been
	 * registered.
	 */
	int status;
	int category;
	int displayMode;
	
	String gtId = "";
	
	/**
	 * Set status text
	 * @param status
	 * @param Text
	 */
	public void setStatusText(int status, String Text){
		boolean found = false;
		for(int i = 0; i < statusList.size(); i++){
			ButtonStatus button = statusList.get(i);
			if(button.status == status){
				button.text = Text;
				found = true;
			}
		}
		if(!found){
			ButtonStatus button = new ButtonStatus();
			button.status = status;
			button.text = Text;
			statusList.add(button);
		}
	}
	
	
	/**
	 * The popup is rebuilt from the whole list instead of appended to, so its order always matches
	 * subButtons.
	 */
	public void addButton(GTToolButton btn){
		btn.parentButton = this;
		subButtons.add(btn);
		popupWindow.Clear();
		for(int i = 0; i < subButtons.size(); i++){
			GTToolButton childButton = subButtons.get(i);
			popupWindow.addButton(childButton);
		}
	}
	
	public void closeWindow(){
		popupWindow.dismiss();
	}
	
	public int getCategory(){
		return this.category;
	}
	
	public String getGtID(){
		return gtId;
	}
	
	/**
	 * Set status and icon
	 * @param status
	 * @param resid
	 */
	public void setStatusIcon(int status, int resid){
		boolean found = false;
		for(int i = 0; i < statusList.size(); i++){
			ButtonStatus button = statusList.get(i);
			if(button.status == status){
				button.iconResId = resid;
				found = true;
			}
		}
		if(!found){
			ButtonStatus button = new ButtonStatus();
			button.status = status;
			button.iconResId = resid;
			statusList.add(button);
		}
	}
	
	List<ButtonStatus> statusList = new ArrayList<ButtonStatus>();
	
	List<GTToolButton> subButtons = new ArrayList<GTToolButton>();

	
	private void initViews(Context context){
		category = TB_CATEGORY_PLATFORM;
		displayMode = TB_DISPLAYMODE_IFROOM;
		LayoutParams lp;
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		
		titleView = new TextView(context);
		titleView.setId(1);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(titleView, lp);
		
		numberView = new TextView(context);
		numberView.setId(2);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The rules refer to the title's id 1, which places the badge against the title's top and
		// end edges.
		lp.addRule(ALIGN_TOP, 1);
		lp.addRule(ALIGN_END, 1);
		addView(numberView, lp);
		
		popupWindow = new MenuPopWindow(context);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
            	// Only the more category resets its status on dismissal; other buttons keep
            	// whatever status they had.
            	if(category == moreCategory){
            		setStatus(1);//1:更多,2:收起
            	}
            }
        });
	}
	
	/**
	 * 
	 * @param resid
	 */
	public void setNum(int resid){
		numberView.setText(Integer.toString(resid));
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		numberView.setTextColor(Color.WHITE);
		numberView.getPaint().setFakeBoldText(true);
        numberView.setGravity(Gravity.RIGHT|Gravity.TOP);
        if(libRes != null){
        	numberView.setBackgroundResource(libRes.getIconNumberTagResId());
        }
        
        // 0 hides the badge, and any other value, including a negative one, is shown; the styling
        // above is reapplied on every call.
        if(resid == 0){
        	numberView.setVisibility(GONE);
        }
        else
        {
        	numberView.setVisibility(VISIBLE);
        }
        
	}
	
	public int getNum(){
		// An empty badge, as before setNum is first called, counts as 0; otherwise the text set by
		// setNum is parsed back.
		if(numberView.getText().toString().trim().equals("")){
			return 0;
		}
		int n = Integer.parseInt(numberView.getText().toString());
		return n;
	}
	
	public void setCategory(int category){
		this.category = category;
	}
	
	public int getDisplayMode(){
		return this.displayMode;
	}
	
	/**
	 * Sometimes we want to put button to Toolbar(TB_DISPLAYMODE_TOOLBAR) or Menu(TB_DISPLAYMODE_MORE). 
	 * Default: TB_DISPLAYMODE_IFROOM
	 * @param mod
	 */
	public void setDisplayMode(int mod){
		this.displayMode = mod;
	}
	
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// Also applied to the title so its text and icon show the disabled state.
		titleView.setEnabled(enabled);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener){
	}
	
	/**
	 * 
	 * Set New Status
	 * @param nstatus
	 */
	public void setStatus(int nstatus){
			for(int i = 0; i < statusList.size(); i++){
				ButtonStatus button = statusList.get(i);
				if(button.status == nstatus){
					this.status = nstatus;
					this.setText(button.text);
					// A status number that is not registered changes nothing, and an entry with
					// icon 0 keeps the previous icon.
					if(button.iconResId != 0){
						this.setIcon(button.iconResId);
					};
				}
			}
	}
	
	public void setGtID(String theId){
		this.gtId = theId;
	}
	
	public void setIcon(int resid){
		
		Drawable d = getContext().getResources().getDrawable(resid);
		
		// setCompoundDrawables uses the bounds as given, so they are set from the drawable's
		// minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		
		titleView.setCompoundDrawables(null, d, null, null);
	}
	
	public void setText(String Text){
		titleView.setText(Text);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	 public String getText()
	 {
	     return titleView.getText().toString();
	 }
	
	 class ButtonStatus{
		 public int status = 0;
		 public String text = "";
		 public int iconResId = 0;
	 }
	 

	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// ACTION_DOWN toggles the popup, and the event still goes to super so normal click
		// handling continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(subButtons.size() > 0){
				showPopupWindow((View)this);
			}
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean performClick(){
		// Picking an entry from a popup closes that popup before the click is delivered.
		if(parentButton != null){
			parentButton.closeWindow();
		}
		return super.performClick();
	}
	
	
	
	public void showPopupWindow(View parent) {
		
		// A measure spec of 0 is UNSPECIFIED, which yields the content's natural size for the
		// offset below.
		popupWindow.getContentView().measure(0, 0);
		
		if (!popupWindow.isShowing()) {
			View topView = parent;
			// Walks up to the root button, closing each ancestor's popup on the way, so the popup
			// is anchored to the root.
			while(((GTToolButton)topView).parentButton != null){
				((GTToolButton)topView).parentButton.closeWindow();
				topView = (View)((GTToolButton)topView).parentButton;
			}
			int parentHeight = topView.getMeasuredHeight();
			int width = popupWindow.getContentView().getMeasuredWidth();
	        int height = popupWindow.getContentView().getMeasuredHeight();
			
			// Shifts right by the popup's width and up by the root's height, the popup's height
			// and 10 more pixels. A 130 px root and a 300 px popup give a y offset of -440.
			popupWindow.showAsDropDown(topView, width, -parentHeight - height - 10);
			
			if(category == moreCategory){
				setStatus(2);//收起
			}
		} else {
			popupWindow.dismiss();
		}
	}

}
