package valsazo.android.gtma;

/**
 * Colour ids, forwarded from R.
 */
public final class ColorIds {
    public static final int matchedTextForeground = R.color.matchedTextForeground;
}
