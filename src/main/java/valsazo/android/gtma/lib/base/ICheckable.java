/*
 * Check-state operations addressed by list position, matching the same-named methods in InfoLab.
 */
package valsazo.android.gtma.lib.base;

public interface ICheckable {
	void checkAll();
	void checkNone();
	void toggleChecked(int position);
	boolean isChecked(int position);
	int getCheckedCount();
}
