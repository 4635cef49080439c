/*
 * Draws the section labels of an attached list's SectionIndexer adapter as an evenly spaced
 * vertical strip, and on touch scrolls that list to the section under the finger. setListView
 * casts the list's adapter to SectionIndexer, so the adapter must implement it and be set before
 * that call.
 */
package valsazo.android.gtma.lib.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideBar extends View{

	private ListView listView;
	private SectionIndexer indexer=null;
	private Paint paint=new Paint();
	int textSize=20;
	int width,height,sectionHeight;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (indexer == null) return;

		width=getWidth();
		height=getHeight();
		// sectionHeight is set only here, so touch handling uses the value from the last draw.
		sectionHeight = height / indexer.getSections().length;
		
		for (int i = 0; i < indexer.getSections().length; i++) {
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			final float x = width /2 - paint.measureText(indexer.getSections()[i].toString())/2;
			final float y = sectionHeight * i + sectionHeight / 2;
			canvas.drawText(indexer.getSections()[i].toString(), x, y,
					paint);
			// Paint is reset after each label, so its settings are applied again at the start of
			// every pass.
			paint.reset();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Example: height 520 with 26 sections gives sectionHeight 20, so a touch at y 105 maps to
		// section 5. Values outside the range are clamped to the first or last section.
		int i = (int) event.getY() / sectionHeight;
		
		if (i>=indexer.getSections().length)
			i=indexer.getSections().length-1;
		else if (i<0) i=0;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			performClick();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			listView.setSelection(indexer.getPositionForSection(i));
			break;
		default:
			break;
		}
		// Consuming every event keeps MOVE events arriving, so the list follows a drag.
		return true;

	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		indexer = (SectionIndexer)listView.getAdapter();
	}

	public void setTextSize(int textSize) {
		this.textSize=textSize;
	}

}
