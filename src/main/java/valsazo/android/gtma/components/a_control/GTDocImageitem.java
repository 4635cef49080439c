/*
 * Wraps one ImageView in a full-width vertical row, and the viewer's adapter reaches imageView
 * directly through package access to draw or queue each thumbnail.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/************************************
 * 缩略图项
 * 在GTDocImageViewer的列表中使用
 *
 ************************************/
public class GTDocImageitem extends LinearLayout {
    /**
     * Package-private so the adapter and the download listener can target it.
     */
    ImageView imageView;

    public GTDocImageitem(Context context) {
        super(context);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);

        imageView = new ImageView(context);
        imageView.setPadding(0,5,0,5);
        // A fixed 190-pixel square, narrower than the 250-pixel list, keeps the rows a uniform
        // size.
        LayoutParams params1 = new LayoutParams(190,190);
        params1.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params1);
        addView(imageView);
    }

}
