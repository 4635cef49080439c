/*
 * Arranges GTToolButton views in a custom ViewGroup that has two layouts, chosen by category. The
 * buttons list is the source for the child views. Methods that change the list or a button rebuild
 * the children through relayoutButtons, which also recomputes maxPerRow from the screen width. In
 * menu mode, a button that is flagged for the menu, or that does not fit, goes into a lazily
 * created "more" button whose popup lists it. In extend mode every non-gone button becomes a
 * child, and onLayout spreads the children over up to three rows aligned to the first row's
 * columns.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.util.ArrayList;
import java.util.List;

public class GTToolBar extends ViewGroup implements Attributes{
	 
	 //categories of toolbar
	 public final static int TB_CATEGORY_MENU = 0;
	 public final static int TB_CATEGORY_EXTEND = 1;
	 final int extendCategory = 1;
	 final int moreCategory = 2;
	 
	 /**
	  * Starts at 6 and is recomputed on every relayout; onMeasure and onLayout read whatever the
	  * last relayout stored.
	  */
	 int maxPerRow = 6;
	 
	 int backgroundColor = Color.WHITE;
	 
	 /**
	  * Created by getButtonMore on the first menu-mode relayout and reused after that; its
	  * sub-buttons and popup are emptied and refilled on every relayout.
	  */
	 GTToolButton buttonMore;
	 
	 /**
	  * Top-level buttons in insertion order; child views are rebuilt from this list, so child
	  * order follows it.
	  */
	 List<GTToolButton> buttons = new ArrayList<GTToolButton>();
	 List<GTToolButton> extraButtons = new ArrayList<GTToolButton>();
	 
	 
	 /**
	  * 0 selects menu mode and 1 extend mode; any other value leaves the bar with no children
	  * after a relayout.
	  */
	 int category = 0;
	 ILibRes libRes;
	 
	 public GTToolBar(Context context) {
			this(context, null);
	 }
	 
	 public GTToolBar(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
	 }
	 
	 public GTToolBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setBackgroundColor(backgroundColor);
		// May be null, so every icon lookup below checks it first.
		libRes = CtrlUtil.getLibRes(context);
	}
	 
	 /**
	  * Depth-first search that returns the first button whose id matches, or null. It descends
	  * into a button's sub-buttons only when that button's own id does not match.
	  */
	 private GTToolButton findButton(String id, List<GTToolButton> buttons){
			GTToolButton button = null;
			for(int i = 0; i < buttons.size(); i++){
				GTToolButton btn = buttons.get(i);
				if(btn.getGtID().equals(id)){
					button = btn;
					break;
				}
				else if(btn.subButtons.size() > 0){
					button = findButton(id, btn.subButtons);
					if(button != null){
						break;
					}
				}
			}
			return button;
	}
	 
	 /**
	  * Returns true as soon as a non-gone button is forced into the menu, or when the number of
	  * non-gone TOOLBAR/IFROOM buttons reaches maxPerRow + 1. With maxPerRow 6, seven such buttons
	  * give true and six give false.
	  */
	 private boolean needsMoreButton(){
		 int inBarCount = 0;
		 for(int j = 0; j < buttons.size(); j++){
			 GTToolButton button = buttons.get(j);
			 if(button.getVisibility() == View.GONE){
				 continue;
			 }
			if(button.displayMode == GTToolButton.TB_DISPLAYMODE_MORE){
				return true;
			}
			if(button.displayMode == GTToolButton.TB_DISPLAYMODE_TOOLBAR || 
					button.displayMode == GTToolButton.TB_DISPLAYMODE_IFROOM){
				inBarCount ++;
				if(inBarCount == maxPerRow + 1){
					return true;
				}
			}
		}
		return false;
	 }

	 
	 /**
	  * 重新排列按钮位置
	  */
	 private void relayoutButtons(){
		 
		 DisplayMetrics dm = getResources().getDisplayMetrics();
		 // Allows one slot per 164 screen pixels, but never fewer than 6. A 1080 px screen gives
		 // 1080/164 = 6, and a 1440 px screen gives 8.
		 maxPerRow = Math.max(6, dm.widthPixels / 164) ;
		 
		 removeAllViews();
		 
		 if(category == TB_CATEGORY_MENU){
			 buttonMore = getButtonMore();
			 // Clearing both the popup and the list first keeps menu entries from piling up across
			 // relayouts; addButton rebuilds the popup from the cleared list.
			 buttonMore.popupWindow.Clear();
			 buttonMore.subButtons.clear();
			 
			 boolean needsMoreButton = false;
			 needsMoreButton = needsMoreButton();
			 
			 //是否需要用到更多按钮
			 if(needsMoreButton){
				 // Counts only buttons actually placed in the bar. TOOLBAR buttons are always
				 // placed even past the limit, while IFROOM buttons compete for what is left.
				 int inToolbarCount = 0;
				 for(int j = 0; j < buttons.size(); j++){
					 GTToolButton button = buttons.get(j);
					 if(button.getVisibility() == View.GONE){//再过滤一遍
						 continue;
					} 
					int mode = button.getDisplayMode();
					if(mode == GTToolButton.TB_DISPLAYMODE_TOOLBAR){
						addView(button);
						inToolbarCount ++;
					}
					
					else if(mode == GTToolButton.TB_DISPLAYMODE_MORE){
						buttonMore.addButton(button);
					}
					
					else if(mode == GTToolButton.TB_DISPLAYMODE_IFROOM){
						// Keeps one slot for the more button. With maxPerRow 6 and two TOOLBAR
						// buttons already placed, three IFROOM buttons fill the count up to 5 and
						// any further ones go into the menu.
						int max = maxPerRow - 1;//因更多按钮占据一个位置
						if(inToolbarCount >= max){
							//放置到更多列表中
							buttonMore.addButton(button);
						}
						else
						{
							addView(button);
							inToolbarCount ++;
						}
					}
				 }
				// Added last, so the more button is always the rightmost child.
				addView(buttonMore);
				
			 }
			 else
			 {//采用朴素的布局
				 // Reached only when nothing is forced into the menu and the bar buttons fit, so
				 // each TOOLBAR or IFROOM button gets a slot; buttons with any other mode are left
				 // out.
				 for(int j = 0; j < buttons.size(); j++){
					 GTToolButton button = buttons.get(j);
					 if(button.getVisibility() == View.GONE){
						 continue;
					} 
					int mode = button.getDisplayMode();
					if(mode == GTToolButton.TB_DISPLAYMODE_TOOLBAR || mode == GTToolButton.TB_DISPLAYMODE_IFROOM){
						addView(button);
					}
				 }
			 }
		}//if
		 else if(category == TB_CATEGORY_EXTEND){
			 // Extend mode ignores display mode and lets onLayout wrap the children into rows.
			 for(int i = 0; i < buttons.size(); i++){
					GTToolButton button = buttons.get(i);
					int visibility = button.getVisibility();
			     	if(visibility != View.GONE){
			     	 	addView(button);
		     	 	}
				}
		}
		
	 }
	 
	 
	 /**
	  * Status 1 is the label and icon shown while the popup is closed, and status 2 is the one
	  * shown while it is open. GTToolButton switches between them because the category here is
	  * TB_CATEGORY_MORE.
	  */
	 private GTToolButton getButtonMore() {
		if (buttonMore == null) {
			buttonMore = new GTToolButton(getContext());
			
			buttonMore.setGtID("btnMore");
			buttonMore.setCategory(GTToolButton.TB_CATEGORY_MORE);
			
			int status = 1;
			buttonMore.setStatusText(status, "更多");
			if(libRes != null){
				buttonMore.setStatusIcon(status, libRes.getIconMoreGTToolButtonResId());
			}
			
			status = 2;
			buttonMore.setStatusText(status, "收起");
			if(libRes != null){
				buttonMore.setStatusIcon(status, libRes.getIconMorePopGTToolButtonResId());
			}
			
			buttonMore.setStatus(1);
		}
		return buttonMore;
	}
	 
	 /**
	  * 获取工具条内子控件，采用递归查找的方式，可以同时获取全部按钮
	  * @param id
	  * @return
	  */
	 public GTToolButton GetGtButton(String id){
		 // Returns null when no button in the tree has this id.
		 GTToolButton find = findButton(id, buttons);
		 return find;
	 }
	 
	 /**
	  * 添加按钮到工具条
	  * @param view
	  */
	 public void addButton(GTToolButton view){
		 buttons.add(view);
		 relayoutButtons();
	 }
	 /**
	  * 添加自定义按钮到指定按钮之前。
	  * @param view 将要插入工具条的View
	  * @param gtId 目标按钮的标识，view要插在该按钮前面
	  */
	 public void addButtonBefore(GTToolButton view, String gtId){
		 // Searches only the top-level list. If no button there has gtId, the view is not added
		 // and no relayout happens.
		 for(int i = 0; i < buttons.size(); i++){
			 GTToolButton button = buttons.get(i);
			 if(button.getGtID().equals(gtId)){
				 buttons.add(i, view);
				 relayoutButtons();
				 break;
			 }
		 }
	 }
	 
	 /**
	  * 
	  * @param id 标识
	  */
	 public int getButtonNum(String id){
		 // Requires a button with this id to exist, since the lookup result is used directly; the
		 // same holds for getButtonStatus, setButtonNum and setButtonStatus.
		 return this.GetGtButton(id).getNum();
	 }
	 
	 public int getButtonStatus(String id){
		 return this.GetGtButton(id).status;
	 }
	 
	 public boolean  isButtonEnabled(String id){
		 View btn = this.GetGtButton(id);
		 if(btn != null){
			 return btn.isEnabled();
		 }
		 return false;
	 }
	 
	 public boolean isButtonVisible(String id){
		 View btn = this.GetGtButton(id);
		 if(btn != null){
			 // Only VISIBLE counts, so an INVISIBLE button is reported as not visible.
			 return btn.getVisibility() == View.VISIBLE ? true:false;
		 }
		 return false;
	 }
	 
	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 
		 int windowWidth = getMeasuredWidth();
		 
		 if(category == TB_CATEGORY_MENU){
			//先计算所有可见工具按钮的总宽度
			 int viewTotalWidth = 0,spaceForEachView = 0, visibleChildViews = 0;

			 for(int i = 0; i < getChildCount(); i++){
				 View v = getChildAt(i);
				 if(v == null){continue;}
				 if(v.getVisibility() != View.GONE){
					 viewTotalWidth += v.getMeasuredWidth();
					 visibleChildViews ++;
				 }
			 }
			 // Splits the leftover width into one more gap than there are views, giving gaps
			 // before, between and after them. For example, width 720 with four 120 px views gives
			 // (720 - 480) / 5 = 48.
			 spaceForEachView = (windowWidth - viewTotalWidth)/(visibleChildViews + 1);
				
			 //布局所有可见工具按钮
			 int startpos = spaceForEachView, startBottom = 0;
			 for(int i = 0; i < getChildCount(); i++){
				 View v = getChildAt(i);
				 if(v == null){continue;}
				 if(v.getVisibility() != View.GONE){
					 int rightx = startpos + v.getMeasuredWidth();
					 
					 // startBottom holds the tallest height seen so far, so each view's bottom
					 // lines up with the tallest view placed before it; a taller view later in the
					 // row does not move earlier ones.
					 int theBottom = v.getMeasuredHeight();
					 if(startBottom < theBottom){
						 startBottom = theBottom;
					 }
					 //bottom对齐
					 int topy = startBottom - v.getMeasuredHeight();
					 int placeTop = 10 + topy;
					 v.layout(startpos, placeTop , rightx, placeTop + v.getMeasuredHeight());
					 startpos += v.getMeasuredWidth() + spaceForEachView;
				 }
			 }
			
		 	}//if TB_CATEGORY_MENU
		 
		 if(category == TB_CATEGORY_EXTEND){
			 //先认定最多有maxPerRow个控件
			 //先计算所有可见工具按钮的总宽度
			 int viewTotalWidth = 0, spaceForEachView = 0, visibleChildViews = 0;

			 // Only the first maxPerRow non-gone children size the gaps, because the gaps are
			 // meant for the first row.
			 for(int i = 0; visibleChildViews < maxPerRow; i++){
				 if(i > getChildCount()){
					 break;
				 }
				 View v = getChildAt(i);
				 if(v == null){continue;}
				 if(v.getVisibility() != View.GONE){
					 viewTotalWidth += v.getMeasuredWidth();
					 visibleChildViews ++;
				 }
			 }
			 spaceForEachView = (windowWidth - viewTotalWidth)/(visibleChildViews + 1);
				
			 //布局所有可见工具按钮
			 int startpos = spaceForEachView, startBottom = 0, numInLine = 0;;
			 //三排按钮共用同一个子控件下标，依次向后布局
			 int childIndex = 0;
			 for(; numInLine < maxPerRow; childIndex++){
				 if(childIndex > getChildCount()){
					 break;
				 }
				 View v = getChildAt(childIndex);
				 if(v == null){continue;}
				 if(v.getVisibility() != View.GONE){
					 int rightx = startpos + v.getMeasuredWidth();
					 
					 int theBottom = v.getMeasuredHeight();
					 if(startBottom < theBottom){
						 startBottom = theBottom;
					 }
					 //bottom对齐
					 int topy = startBottom - v.getMeasuredHeight();
					 int placeTop = 10 + topy;
					 v.layout(startpos, placeTop , rightx, placeTop + v.getMeasuredHeight());
					 startpos += v.getMeasuredWidth() + spaceForEachView;
					 numInLine++;
				 }
			 }
			 
			 //求第二排的布局位置
			 int lineI = 0;
			 int haveRowTop = 0;
			 int realHeight = 0;
			// Continues from where the first-row loop stopped, so each child is placed at most
			// once across the three rows.
			for(; lineI < maxPerRow; childIndex++){
				if(childIndex > getChildCount()){
					break;
				}
				View v = getChildAt(childIndex);
				if(v == null){
					continue;
				}
				
				if(v.getVisibility() != View.GONE){
					int topHeight = v.getMeasuredHeight();
					if(realHeight < topHeight){
						realHeight = topHeight;
					}
					
					int lmy = 20;
					 //与第一排同列的按钮水平居中对齐
					 View baseView = getChildAt(lineI % maxPerRow);
					 int spacing = baseView.getMeasuredWidth()/2;
					 // Despite its name, rightx is the left edge: the centre of the first-row view
					 // in the same column minus half this view's width. A base view at left 40 and
					 // 100 px wide, under a 60 px view, gives 40 + 50 - 30 = 60.
					 int rightx = baseView.getLeft() + spacing - v.getMeasuredWidth()/2;

					 //bottom对齐
					 haveRowTop = baseView.getBottom() + lmy + realHeight - topHeight + 10;
					 v.layout(rightx, haveRowTop , rightx + v.getMeasuredWidth(), haveRowTop + v.getMeasuredHeight());
					 lineI ++;
				}
			}
			
			//布局第三排
			int lineJ = 0;
			// Children beyond the third row are not positioned by onLayout.
			for(; lineJ < maxPerRow; childIndex++){
				if(childIndex > getChildCount()){
					break;
				}
				View v = getChildAt(childIndex);
				if(v == null){
					continue;
				}
		 		
				if(v.getVisibility() != View.GONE){
					int topHeight = v.getMeasuredHeight();
					if(realHeight < topHeight){
						realHeight = topHeight;
					}
					int lmy = 30;
					 View baseView = getChildAt(lineJ % maxPerRow);
					 int spacing = baseView.getMeasuredWidth()/2;
					 // Builds on haveRowTop, the top of the last second-row view, plus this view's
					 // own height and 30, so third-row views of different heights get different
					 // tops.
					 int placeTop = haveRowTop + topHeight + lmy;
					 int rightx = baseView.getLeft() + spacing - v.getMeasuredWidth()/2;
					 
					v.layout(rightx, placeTop , rightx + v.getMeasuredWidth(), placeTop + v.getMeasuredHeight());
					lineJ ++;
				}
			}
		}//if TB_CATEGORY_EXTEND


	 }
	 
	
	 
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			 // Every child is measured with the bar's own specs before row heights are summed.
			 measureChildren(widthMeasureSpec, heightMeasureSpec);
			 
			 //计算所有行的高度，取最大行高度
			 int contentHeight = 0, numInLine = 0, rowTop = 0;
			 // Groups non-gone children into rows of maxPerRow, and each new row starts 30 px
			 // below the tallest bottom so far. With maxPerRow 6 and eight 100 px children, the
			 // content height is 100 for the first row, the seventh child starts at 130, and the
			 // content height ends at 230.
			 for(int i = 0; i < (getChildCount() + 1); i++){
				 View v = getChildAt(i);
				 if(v == null){
					 continue;
				 }
				 if(v.getVisibility() == View.GONE){
					 continue;
				 }
				 if(numInLine < maxPerRow){
					 int topHeight = v.getMeasuredHeight() + rowTop;
					 if(contentHeight < topHeight){
						 contentHeight = topHeight;
					 }
					 numInLine++;
				 }
				 else {
					 rowTop = contentHeight + 30;
					 int topHeight = v.getMeasuredHeight() + rowTop;
					 if(contentHeight < topHeight){
						 contentHeight = topHeight;
					 }
					 numInLine = 1;
				 }
			 }
			 
			 int width = MeasureSpec.getSize(widthMeasureSpec);
		     int hoptions = MeasureSpec.getMode(heightMeasureSpec);
		     int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		        
		     // With no visible children the content height stays 0, so the bar takes no height
		     // unless the parent forces one.
		     int height = contentHeight > 0 ? contentHeight + 30 : 0;
		        
		     // EXACTLY takes the parent's size and AT_MOST caps it. The 30px is added
		     // beforehand, so the result never exceeds either.
		     if (hoptions == MeasureSpec.EXACTLY) {
		            height = heightSize;
		     } else if (hoptions == MeasureSpec.AT_MOST) {
		            height = Math.min(height, heightSize);
		     }
		        
		     if(height > 0){
		    	 // The 30px above leaves room for the 10px top offset used in onLayout. One row of
		    	 // 100px buttons measures 130 when the parent allows it. An empty bar measures 0.
		    	 setMeasuredDimension(width, height);
		     }
		     else
		     {
		    	 setMeasuredDimension(width, height);
		     }
		}//onMeasure

		/**
		 * When a sub-button is disabled, its parent (for example the more button) stays enabled
		 * only if another sub-button is still enabled; enabling a sub-button always enables its
		 * parent.
		 */
		public void setButtonEnabled(String id, boolean enabled){
			GTToolButton btn = this.GetGtButton(id);
			if(btn != null){
				btn.setEnabled(enabled);
				if(btn.parentButton != null){
					if(!enabled){
						btn.parentButton.setEnabled(false);
						for(int i = 0; i < btn.parentButton.subButtons.size(); i++){
							GTToolButton btnt = btn.parentButton.subButtons.get(i);
							if(btnt.isEnabled()){
								btn.parentButton.setEnabled(true);
								break;
							}
						}
					}
					else
					{
						btn.parentButton.setEnabled(true);
					}
				}
				relayoutButtons();
			}
		}

		public void setButtonNum(String id, int num){
			GTToolButton btn = this.GetGtButton(id);
			btn.setNum(num);
		}
		
		public void setButtonStatus(String id, int nstatus){
			GTToolButton btn = this.GetGtButton(id);
			btn.setStatus(nstatus);
		}
		
		/**
		 * Acts only when visibility actually changes. Hiding uses GONE, so the relayout drops the
		 * button; a parent is hidden once all its sub-buttons are gone.
		 */
		public void setButtonVisible(String id, boolean visible){
			GTToolButton btn = this.GetGtButton(id);
			if(btn != null){
				boolean orgVisible = btn.getVisibility() == View.VISIBLE ? true: false;
				if(orgVisible != visible){
					btn.setVisibility(visible ? View.VISIBLE: View.GONE);
					
					if(btn.parentButton != null){
						 if(!visible){
							 btn.parentButton.setVisibility(View.GONE);
							 for(int i = 0; i < btn.parentButton.subButtons.size(); i++){
								 GTToolButton btnt = btn.parentButton.subButtons.get(i);
								 if(btnt.getVisibility() != View.GONE){
									 btn.parentButton.setVisibility(View.VISIBLE);
									 break;
								 }
							 }
						 }
						 else
						 {
							 btn.parentButton.setVisibility(View.VISIBLE);
						 }
					}
						
					relayoutButtons();
				}
			}
		}
		
		/**
		 * Stores the value without a relayout, so it takes effect on the next change that triggers
		 * relayoutButtons.
		 */
		public void setCategory(int cat){
			this.category = cat;
		}
		
}
