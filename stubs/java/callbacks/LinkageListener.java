// Stand-in for the UHF RFID SDK's LinkageListener (not on any registry): type only; the native side calls it.
package callbacks;

public interface LinkageListener {
}
