// Stand-in for the uc PDA SDK's TextData, missing from the first commit's copy of that SDK: one text block.
package com.uc.pdasdk.print;

public class TextData {
    public String text;
    /** 1 to 20, as BitmapData. */
    public int concentration;
    /** 0 left, 1 centre, 2 right. */
    public int align;
    /** 0 keeps the printer's line height. */
    public int lineHeight;
    public boolean isBold, isDoubleHeight, isDoubleWidth, isUnderLine;
}
