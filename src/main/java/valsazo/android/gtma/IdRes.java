/*
 * Holds int constants: four fixed literals and two menu ids taken from R.
 */
package valsazo.android.gtma;

public final class IdRes {
    /**
     * idA to idD are consecutive literals, 2131296256 through 2131296259.
     */
    public static final int idA=2131296256;
	public static final int idB=2131296257;
	public static final int idC=2131296258;
	public static final int idD=2131296259;

	// Menu ids, forwarded from R.
    public static final int frameworkMenu = R.menu.framework_menu;
    public static final int menu_server = R.menu.menu_server;
}
