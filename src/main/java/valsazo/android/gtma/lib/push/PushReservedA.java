/*
 * Final class with no members, so it offers nothing to call or extend.
 */
package valsazo.android.gtma.lib.push;

public final class PushReservedA {
}
