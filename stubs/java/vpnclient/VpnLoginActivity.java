// Stand-in for the sangfor/garneza VPN clients' login screen (not on any registry): there is no tunnel to open, so login succeeds at once.
package vpnclient;

import android.app.Activity;
import android.os.Bundle;

public class VpnLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
