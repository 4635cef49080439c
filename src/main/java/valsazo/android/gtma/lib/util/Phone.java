package valsazo.android.gtma.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Phone {

	/**
	 * Opens the dialer with the number of a "tel:..." url.
	 */
	public void call(Context context, String telUrl) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
	}
}
