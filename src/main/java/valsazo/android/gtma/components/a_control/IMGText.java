/*
 * An immutable text sticker: the string, which may hold newlines, and the ARGB colour it is drawn
 * in.
 */
package valsazo.android.gtma.components.a_control;

/**
 * 图片编辑中的文字贴纸：文字和颜色
 */
public class IMGText {
    private final String text;
    private final int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }
}
