/*
 * Callback with one method for a granted and one for a denied permission outcome.
 */
package valsazo.android.gtma.lib.oacb;

public interface OnPermissionCallback {
    void onGranted();
 
    void onDenied();
}
