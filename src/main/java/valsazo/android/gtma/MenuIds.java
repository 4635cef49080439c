package valsazo.android.gtma;

/**
 * Menu ids, forwarded from R.
 */
public final class MenuIds {
    public static final int menuEdit = R.menu.menu_edit;
    public static final int menuWebView = R.menu.menu_web_view;
}
