/*
 * Empty final class with no fields or methods; it carries no state.
 */
package valsazo.android.gtma.components.a_control;

public final class ReservedHolderB {
}
