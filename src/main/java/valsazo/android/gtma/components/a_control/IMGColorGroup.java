/*
 * A RadioGroup that turns the tag string of its checked child into the selected colour.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 颜色选择组。每个单选子项在 android:tag 中写颜色，如 "#FF0000"（Color.parseColor 的格式）。
 */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 选中项的颜色；没有选中项时为白色 */
    public int getCheckColor() {
        // With nothing checked the id is -1, findViewById returns null and white is returned; a
        // tag that is not a colour string throws instead.
        View v = findViewById(getCheckedRadioButtonId());
        return v == null ? Color.WHITE : Color.parseColor((String) v.getTag());
    }
}
