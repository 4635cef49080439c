package valsazo.android.gtma.lib.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the text of an input in upper case; the text itself is left as typed.
 */
public class InputToUpper extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
