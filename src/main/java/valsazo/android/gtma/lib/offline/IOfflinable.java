package valsazo.android.gtma.lib.offline;

/**
 * Data that can wait offline until it is sent to the server.
 */
public interface IOfflinable {
	boolean isPending();

	void setPending(boolean pending);
}
