/*
 * Declares an empty final class with no fields or methods.
 */
package valsazo.android.gtma;

public final class Placeholder {
}
