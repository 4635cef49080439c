/*
 * Shows a comma-separated string as a wrapping flow of BlockView chips, inserted after the first
 * child, with the last child stretched to fill its row. setValues builds chips from a string and
 * getValues reads the visible ones back, so a chip hidden by its delete icon drops out of the
 * value. OnSelected leaves only the clicked chip selected and notifies the listener, and
 * setViewOnly switches the chips between read-only and editable.
 */
package valsazo.android.gtma.lib.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BlockGroupLayout extends ViewGroup implements BlockView.OnStateChanged{
	
	public interface OnSelectedListener{
		public void onSelected(BlockGroupLayout ctl);
	}
	
	Context context;
	ArrayList<BlockView> blockViews=new ArrayList<>();
	OnSelectedListener onSelectedListener;
	int deleteIconResId=0;
	int selectBackgroundResId=0;
	int validBackgroundResId=0;
	int invalidBackgroundResId=0;
	boolean viewOnly=true;
	
	@Override
	public void OnSelected(BlockView blockView) {
		for (BlockView b:blockViews)
			if (b==blockView) {
				b.setSelected(true);
				if (onSelectedListener!=null)
					onSelectedListener.onSelected(this);
			}
			else b.setSelected(false);
	}
		
	public BlockGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	/**
	 * Relies on the trailing comma from getValues: with chips a and b, adding "c" rebuilds from
	 * "a,b,c".
	 */
	public void addValues(String values) {
		setValues(getValues()+values);
	}
	
	/**
	 * Each visible value gets a trailing comma, e.g. "a,b,"; with no visible chips the result is
	 * an empty string.
	 */
	public String getValues() {
		StringBuilder values=new StringBuilder();
		for (BlockView b:blockViews) 
			if (b.getVisibility()==View.VISIBLE) {
				values.append(b.getValue());
				values.append(',');
			}
		return values.toString();
	}

	/**
	 * x is the right edge of the current child, which is placed from x - w to x. With width 300,
	 * children 120, 120 and 100 wide end at 120, 240, then 340 > 300, so the third wraps to the
	 * next row.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int count = getChildCount();
		int y = 0;
		int x = 0;
		int rw = r - l;
		int rh = 0;

		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);

			if (child.getVisibility() == GONE)
				continue;

			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The last child counts as twice its height wide, the same as in onMeasure, so both
			// passes wrap at the same place.
			if (i == this.getChildCount() - 1)
				w = h * 2;
			x += w;

			if (x > rw) {
				x = w;
				y += rh;
				rh = h;
			} else {
				if (rh < h) {
					rh = h;
				}
			}

			// the last child fills the rest of its row
			if (i == this.getChildCount() - 1) {
				// Example: width 300 and a last child 40 tall give w = 80; if it ends at 200, w
				// grows to 180 and it spans 120 to 300.
				w += rw - x;
				x = rw;
			}
			child.layout(x - w, y, x, y + h);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int count = getChildCount();
		int lineHeight = 0;
		int lineWidth = 0;

		int height = 0;

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == GONE)
				continue;

			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (i == this.getChildCount() - 1)
				w = h * 2;
			lineWidth += w;

			if (lineWidth > widthSize) {
				lineWidth = w;
				height += lineHeight;
				lineHeight = h;
			} else {
				if (lineHeight < h) {
					lineHeight = h;
				}
			}

		}

		// The loop adds a row's height only when a later child wraps, so the final row is added
		// here.
		height += lineHeight;

		setMeasuredDimension(widthSize, height);
	}
	
	public void setDeleteIconResId(int deleteIconResId) {
		this.deleteIconResId=deleteIconResId;
	}
	
	public void setInvalidBackgroundResId(int invalidBackgroundResId) {
		this.invalidBackgroundResId=invalidBackgroundResId;		
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener=onSelectedListener;
	}

	public void setSelectBackgroundResId(int selectBackgroundResId) {
		this.selectBackgroundResId=selectBackgroundResId;
	}

	public void setValidBackgroundResId(int validBackgroundResId) {
		this.validBackgroundResId=validBackgroundResId;
	}

	/**
	 * Inserting backwards at index 1 leaves the chips in string order after the first child, and
	 * only the final non-blank value is marked last; " a, ,b" yields chips a and b, with b last.
	 */
	public void setValues(String values) {
		for (BlockView b:blockViews)
			removeView(b);
		blockViews.clear();		

		String[] array=values.split(",");
		boolean last=true;
		for (int i=array.length-1;i>=0;i--) {
			String item=array[i].trim();
			if (item.isEmpty()) continue;
			BlockView b=new BlockView(context, deleteIconResId, selectBackgroundResId, validBackgroundResId,invalidBackgroundResId, viewOnly,this); 
			b.setValue(item);
			b.setViewOnly(viewOnly, last);
			addView(b,1);
			blockViews.add(0,b);
			last=false;
		}
	}
	
	/**
	 * Hidden chips are skipped, so the last visible chip is the one shown without a trailing
	 * comma.
	 */
	public void setViewOnly(boolean viewOnly) {
		this.viewOnly=viewOnly;
		boolean last=true;
		for (int i=blockViews.size()-1;i>=0;i--) {
			BlockView b=blockViews.get(i);
			if (b.getVisibility()==GONE) continue;
			b.setViewOnly(viewOnly, last);
			last=false;
		}
	}

	public void unselectAll() {
		for (BlockView b:blockViews)
			b.setSelected(false);
	}

}
