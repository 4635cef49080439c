/*
 * Holds two fixed layout resource ids as compile-time int constants.
 */
package app.resource;

public final class ResIds {
	public final static int firstLayoutId = 2131427364;
	public final static int secondLayoutId = 2131427365;
}
