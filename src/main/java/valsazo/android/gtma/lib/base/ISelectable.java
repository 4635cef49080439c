/*
 * Serializable item that exposes a string id and a display name.
 */
package valsazo.android.gtma.lib.base;

import java.io.Serializable;

public interface ISelectable extends Serializable {
	public String getId();
	public String getName();
}
