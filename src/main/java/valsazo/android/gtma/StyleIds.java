/*
 * Gives style and theme resources field names, each holding the int id of its R.style entry.
 */
package valsazo.android.gtma;

/**
 * Style and theme ids, forwarded from R.
 */
public final class StyleIds {
    public static final int animstyleGTToolButton = R.style.animstyleGTToolButton;
    /**
     * b holds the same id as the dialog_privacy field below.
     */
    public static final int b = R.style.dialog_privacy;
    public static final int defaultTheme = R.style.defaultTheme;
    public static final int dialog_privacy = R.style.dialog_privacy;
    public static final int styleTextDialogDocImageEdit = R.style.styleTextDialogDocImageEdit;
    public static final int uicsTheme = R.style.uicsTheme;
    public static final int xtTheme = R.style.xtTheme;
}
