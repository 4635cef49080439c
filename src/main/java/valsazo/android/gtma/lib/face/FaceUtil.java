/*
 * Asks the host activity for the camera permission. Once it is granted, it opens a MacIntent
 * screen for a result, passing ghList under "GHLIST" and the caller's requestCode; if it is
 * refused, it only shows a long toast explaining that face recognition needs the camera.
 */
package valsazo.android.gtma.lib.face;

import android.Manifest;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;

public class FaceUtil {
	
	public void recongnize(final BaseFragment fragment,final String ghList,final int requestCode){
		fragment.getHostActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, new OnPermissionCallback() {
			
			@Override
			public void onGranted() {
				MacIntent mi = new MacIntent(101551002,null);
				mi.putExtra("GHLIST",ghList);
				fragment.startMacActivityForResult(mi, requestCode);				
			}
			
			@Override
			public void onDenied() {
				Toast.makeText(fragment.getActivity(),"APP需要您的相机权限，以便进行人脸识别",Toast.LENGTH_LONG).show();
			}
		});
	}
}
