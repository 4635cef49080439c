/*
 * Holds one int constant, a fixed literal rather than an R reference.
 */
package valsazo.android.gtma;

public final class LayoutRes {
    public static final int layoutId = 2130903103;
}
