/*
 * Gives the raw sound resources field names, each field holding the int id of its R.raw entry;
 * removing a sound file stops this class from compiling.
 */
package valsazo.android.gtma;

/**
 * Raw sound ids, forwarded from R.
 */
public final class RawIds {
    public static final int rawBeepFileBarcodeCaptureActivity = R.raw.raw_beep_file_barcode_capture_activity;
    public static final int rawErrorFile = R.raw.raw_error_file;
    public static final int rawFoundFileRFID = R.raw.raw_found_file_r_f_i_d;
    public static final int rawInfoFile = R.raw.raw_info_file;
    public static final int rawScanKeyFileRFID = R.raw.raw_scan_key_file_r_f_i_d;
}
