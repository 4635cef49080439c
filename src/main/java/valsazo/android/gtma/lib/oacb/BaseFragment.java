/*
 * Base class for feature fragments. It forwards most services (translation, permissions, module
 * rights, service client, resources) to a cached host BaseActivity, and exposes null-safe helpers
 * over the subclass-supplied GTToolBar. It forwards map lifecycle calls to an optional
 * TextureMapView and refreshes an optional NFC hint button on resume. It routes barcode,
 * photo-barcode and NFC activity results to overridable callbacks, and runs a location client that
 * delivers fixes to onLocationReceived on the UI thread. Subclasses must implement getToolbar,
 * updateUI, initToolbar and onPrepareToolbarState. Translatable captions are processed once the
 * activity is created.
 */
package valsazo.android.gtma.lib.oacb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.components.a_control.SelectText;
import valsazo.android.gtma.lib.bar.BarUtil;
import valsazo.android.gtma.lib.nfc.NFCUtil;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

import io.reactivex.annotations.NonNull;

/**
 * Fragment基类。所有功能性Fragment均需继承自此类。
 * 1、提供预留接口。
 * 2、提供页面控件访问方法。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Callback invoked by validateUserPassword only after the typed password equals the stored
     * user password.
     */
    public interface OnValidateUserPasswordListener {
        void OnValidUserPassword();
    }

    /**
     * Converts a plain latitude/longitude pair into the map library's coordinate system, using the
     * converter's COMMON source type, so points can be drawn on the map view.
     */
    public LatLng getBDPoint(double latitude,double longitude) {
        //转换为百度坐标系
        LatLng sourceLatLng = new LatLng(latitude,longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(sourceLatLng);
        return converter.convert();
    }
    //region [Sys Toolbar Button]
    //0.原有系统按钮
    public static final String BUTTON_BACK = "sys_back";
    public static final String BUTTON_NEW = "sys_new";
    public static final String BUTTON_EDIT = "sys_edit";
    public static final String BUTTON_COPY = "sys_copy";
    public static final String BUTTON_DELETE = "sys_delete";
    public static final String BUTTON_REFRESH = "sys_refresh";

    //1.流程按钮
    public static final String BUTTON_HANDLE = "sys_wf_handle";         //签核
    /**
     * Workflow action button keys, looked up by name in the toolbar like the system buttons above.
     */
    public static final String BUTTON_SUBMIT = "sys_wf_submit";         //提交
    public static final String BUTTON_SUBMITEX = "sys_wf_submitex";     //指定提交or子流程提交
    public static final String BUTTON_REJECT = "sys_wf_reject";         //不同意
    public static final String BUTTON_RETURN = "sys_wf_return";         //退回
    public static final String BUTTON_SUSPEND = "sys_wf_suspend";       //暂停
    public static final String BUTTON_PULLBACK = "sys_wf_pullback";     //抽回与终止流程
    public static final String BUTTON_DELIVER = "sys_wf_deliver";       //转办与委托
    public static final String BUTTON_DISPATCH = "sys_wf_dispatch";     //推测与分支

    //2.其他按钮
    public static final String BUTTON_DOC = "sys_doc_attach";           //公文与附件
    /**
     * Keys for auxiliary buttons such as attachments, comments and the trace log.
     */
    public static final String BUTTON_COMMENT = "sys_wf_comment";       //批注
    public static final String BUTTON_TRACELOG = "sys_wf_tracelog";     //流转日志
    //endregion

    /**
     * 根据按钮名称获取Toolbar某个按钮的可用状态
     * @param name 按钮名称
     * @return
     */
    protected final boolean getToolButtonEnabled(String name ){
        // Each toolbar helper below resolves the toolbar through the subclass's getToolbar; when
        // it returns null, getters fall back to false or 0 and setters do nothing.
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            return toolbar.isButtonEnabled(name);
        }
        return false;
    }
    /**
     * 根据按钮名称设置Toolbar某个按钮的可用状态
     * @param name 按钮名称
     * @param enabled 按钮可用状态
     */
    protected final void setToolButtonEnabled(String name, boolean enabled){
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            toolbar.setButtonEnabled(name, enabled);
        }
    }

    /**
     * 根据按钮名称获取Toolbar某个按钮的数量
     * @param name 按钮名称
     * @return
     */
    protected final int getToolButtonNum(String name){
        // Reads the count shown on the named button; 0 when there is no toolbar.
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            return toolbar.getButtonNum(name);
        }
        return 0;
    }
    /**
     * 根据按钮名称设置Toolbar某个按钮的数量
     * @param name 按钮名称
     * @param num 按钮数量
     */
    protected final void setToolButtonNum(String name, int num){
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            toolbar.setButtonNum(name, num);
        }
    }

    /**
     * 根据按钮名称获取Toolbar某个按钮的状态
     * @param name 按钮名称
     * @return
     */
    protected final int getToolButtonStatus(String name){
        // Returns the named button's integer status as kept by the toolbar, or 0 without a
        // toolbar.
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            return toolbar.getButtonStatus(name);
        }
        return 0;
    }
    /**
     * 根据按钮名称设置Toolbar某个按钮的状态
     * @param name 按钮名称
     * @param status 按钮状态
     */
    protected final void setToolButtonStatus(String name, int status){
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            toolbar.setButtonStatus(name, status);
        }
    }
    /**
     * 根据按钮名称获取Toolbar某个按钮的可见状态
     * @param name 按钮名称
     * @return
     */
    protected final boolean isToolButtonVisible(String name){
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            return toolbar.isButtonVisible(name);
        }
        return false;
    }
    /**
     * 根据按钮名称设置Toolbar某个按钮的可见状态
     * @param name 按钮名称
     * @param visible 按钮可见状态
     */
    protected final void setToolButtonVisible(String name, boolean visible){
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            toolbar.setButtonVisible(name, visible);
        }
    }
    /**
     * 添加按钮
     * @param button 按钮对象
     */
    protected final void addToolButton(GTToolButton button){
        // Adds a caller-built button to the toolbar; ignored when getToolbar returns null.
        GTToolBar toolbar = getToolbar();
        if( toolbar != null){
            toolbar.addButton(button);
        }
    }


    /*可以在页面中为Toolbar添加或者设置自定义的按钮和事件，
     * 例如，可以根据情况设计按钮名称，根据名称访问某个特定按钮状态和数量*/

    //获取页面Toolbar
    protected abstract GTToolBar getToolbar();

    //设置标题等
    public abstract void updateUI();

    //初始化页面Toolbar按钮控件
    public abstract void initToolbar();


    //刷新Toolbar按钮的可用状态
    public abstract void onPrepareToolbarState();

    /**
     * - 此方法可以在各Fragment中调用，通过获取本地用户选项<br>
     * - 可以根据用户选项的配置，初始化Fragment功能，例如控制某个按钮是否可用或可见，<br>
     * - 或者根据用户选项的配置，初始化Fragment中数据列表的默认条件和选项等<br>
     */
    public void initUserOption(){
    }


    /**
     * Cached host activity, filled lazily by getHostActivity and reused afterwards.
     */
    private BaseActivity hostActivity = null;
    /**
     * Created once, on the first permission grant in startLocation, and reused by later calls.
     */
    private LocationClient locationClient;
    /**
     * Created lazily by getUIHandler; location callbacks post to it, so it must exist before the
     * listener fires.
     */
    private Handler uiHandler = null;



    /**
     * Reads from the host's manager without a null check, so the fragment must be attached to an
     * activity.
     */
    protected SysEnvInfo getSysEnvInfo(){
        return this.getHostActivity().getMacManager().getSysEnvInfo();
    }


    /**
     * Default: no map. Subclasses that return a view get onResume, onPause and onDestroy forwarded
     * to it by this class.
     */
    public TextureMapView getMapView() {
        return null;
    }
    public boolean hasMapView() {
        return false;
    }

    public String translate(String originalText){
        return translate( originalText, false);
    }


    /**
     * Delegates to the host activity; when the fragment has no host, the text comes back
     * unchanged.
     */
    public String translate(String originalText, boolean needGlobalCache) {
        BaseActivity  activity = this.getHostActivity();
        if(  activity != null)
            return activity.translate(originalText, needGlobalCache);
        else
            return originalText;
    }
    public String getUserOption(String name) {
        return this.getHostActivity().getUserOption(name);
    }
    public String getMacId() {
        // Called for its side effect: it fills the cached hostActivity field that the check below
        // reads. Returns null when there is no host.
        this.getHostActivity();
        if( this.hostActivity != null){
            return this.hostActivity.getMacId();
        }
        return null;
    }
    /**
     * 检查运行时权限<br>
     * - 需要在Fragment中的其他方法中调用其重载方法
     * @param permissions 待获取的权限
     */
    public void requestPermissions(@NonNull String[] permissions,@NonNull OnPermissionCallback onPermissionCallback) {
        // Delegates the runtime permission request to the host activity, which later calls
        // onGranted or onDenied on the callback.
        this.getHostActivity().requestPermissions(permissions, onPermissionCallback);
    }

    protected boolean hasModuleRight(int moduleId) {
        return this.getHostActivity().getMacManager().hasModuleRight(moduleId);
    }
    public String getModuleName(int moduleId) {
        return this.getHostActivity().getMacManager().getModuleName(moduleId);
    }

    /**
     * 获取宿主Activity
     * @return 宿主Activity
     */
    public BaseActivity getHostActivity() {
        // Resolves only while the field is still null. Inside a ProxyFragmentActivity, the real
        // host is that activity's getMacActivity; otherwise the attached activity itself is cast.
        // A null result is not cached, so a later call retries.
        if( this.hostActivity  == null){
            if( this.getActivity() instanceof ProxyFragmentActivity){
                ProxyFragmentActivity activity = (ProxyFragmentActivity)this.getActivity();
                this.hostActivity = (BaseActivity)activity.getMacActivity();
            }
            else
                this.hostActivity = (BaseActivity)this.getActivity();
        }
        return this.hostActivity;
    }

    public ServiceClient getService() {
        return this.getHostActivity().getService();
    }

    public ILibRes getLibRes() {
        return this.getHostActivity().getLibRes();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Walks the whole view tree once it exists, translating captions and stripping trailing
        // colons (see dropEndingColonFromTextView).
        View view = this.getView();
        this.dropEndingColonFromTextView(view);
    }
    @Override
    public void onResume() {
        // Resumes the map, then sets the NFC hint button's background to the enabled or disabled
        // icon, depending on whether NFC is available now. This picks up a change the user made in
        // system settings while away.
        if(this.getMapView() != null) {
            this.getMapView().onResume();
        }
        if(this.getBtnNFCHint() != null) {
            NFCUtil nfcUtil = new NFCUtil(this);
            if(nfcUtil.isNFCAvailable()){
                this.getBtnNFCHint().setBackgroundResource(this.getLibRes().getIconNFCEnabledResId());
            }
            else{
                this.getBtnNFCHint().setBackgroundResource(this.getLibRes().getIconNFCDisabledResId());
            }
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        // Pauses the map before the fragment itself pauses.
        if(this.getMapView() != null) {
            this.getMapView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys the map together with the fragment's view.
        if(this.getMapView() != null) {
            this.getMapView().onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Returns the same Handler on every call. new Handler() binds to the Looper of whichever
     * thread makes the first call.
     */
    public Handler getUIHandler() {

        if( uiHandler != null)
            return uiHandler;

        uiHandler = new Handler();
        return  uiHandler;
    }

    @Override
    public void onStop() {
        // Stops any running location updates whenever the fragment leaves the screen;
        // startLocation has to be called again to resume them.
        stopLocation();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera scan result: the decoded text and its format come from the SCAN_RESULT and
        // SCAN_RESULT_FORMAT extras.
        if(resultCode == Activity.RESULT_OK && requestCode == BarUtil.REQUEST_BARCODE_ACTIVITY && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_FORMAT");
            this.onBarScanResult(result, format);
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == BarUtil.REQUEST_BARCODE_FROM_PHOTO_ACTIVITY && data != null) {
            // Photo scan: maps the picked document to a file path, then decodes the barcode from
            // that image.
            Uri uri = data.getData();
            String path = null;

            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID;
            // Document ids are split on ':' and the part after it is used as the MediaStore row
            // id. For example, "image:42" gives 42; an id without ':' is used whole.
            String[] split = wholeID.split( ":" );
            if( split != null ){
                id = split.length > 1 ? split[1] : split[0];
                String[] column = { MediaStore.Images.Media.DATA };
                String sel = MediaStore.Images.Media._ID + "=?";

                // Looks up the image's file path (the DATA column) by _ID in external media; the
                // path stays null if no row matches.
                Cursor cursor = this.getActivity().getContentResolver().
                        query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column,
                                sel,
                                new String[]{ id },
                                null);

                int columnIndex = cursor.getColumnIndex( column[0] );

                if( cursor.moveToFirst() ){
                    path = cursor.getString( columnIndex );
                }
                cursor.close();
            }
            if( path != null ){
                BarUtil barUtil = new BarUtil();
                barUtil.parsePhoto(path, new BarUtil.OnParsePhotoListener() {
                    @Override
                    public void onParsePhotoResult(String result, String tag) {
                        // A null decode result means no code was found in the photo; the user gets
                        // a toast and onBarScanResult is not called.
                        if( result == null){
                            Toast.makeText(BaseFragment.this.getActivity(), "没有识别出二维码", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            BaseFragment.this.onBarScanResult(result, tag);
                        }
                    }
                });
            }
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 1201 && data != null) {
            // The result for request code 1201 carries the written data and the tag id in the
            // named extras and is passed to onNFCTagWritten.
            String dataToWrite = data.getStringExtra("gtma.nfc.data.to.write");
            String tagId = data.getStringExtra("gtma.nfc.tagid");
            this.onNFCTagWritten(dataToWrite, tagId);
        }


        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 可重写：扫描到二维码时的处理方法
     * @param result
     * @param format
     */
    protected void onBarScanResult(String result, String format){
    }

    /**
     * 可重写：读取NFC标签后的处理方法
     * @param dataToWrite
     * @param tagId
     */
    public void onNFCTagReadResult(String dataToWrite, String tagId){

    }

    /**
     * 可重写：写入NFC标签后的回调方法
     * @param dataToWrite
     * @param tagId
     */
    public void onNFCTagWritten(String dataToWrite, String tagId){

    }

    /**
     * Hook with an empty body; subclasses may override it to restore their state from the saved
     * bundle.
     */
    protected void onRestoreState( final Bundle savedInstanceState ){

    }

    //region 通用方法



    public static void adjustListViewHeight(ListView view) {

        // Sizes a ListView to show every row without scrolling. It measures each adapter row
        // unconstrained, sums the heights, and adds divider height plus 50 px for each gap between
        // rows. For example, 3 rows of 100 px with a 2 px divider give 300 + 52 × 2 = 404.
        Adapter listAdapter = view.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, view);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = totalHeight + (view.getDividerHeight()+50) * (listAdapter.getCount() - 1);

        view.setLayoutParams(params);
    }

    //显示Dialog
    public void showDialog(DialogFragment dialog,final int requestCode) {

        // Hides the soft keyboard first, if it is active and a view has focus, so it does not stay
        // over the dialog.
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && this.getActivity().getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getApplicationWindowToken(),0);
        }

        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        // Making this fragment the dialog's target lets the dialog return its result here, tagged
        // with requestCode. The fragment tag becomes, for example, "DIALOG_7" for request code 7.
        dialog.setTargetFragment(this, requestCode);
        dialog.show(fm, "DIALOG_" + requestCode);
    }


    //endregion

    //region 位置服务共性代码
    boolean isGpsOnly = false;
    /**
     * Optional view set through setBtnNFCHint; onResume updates its icon to show whether NFC is
     * available.
     */
    private View btnNFCHint;

    public boolean isLocationStarted() {
        return locationClient != null && locationClient.isStarted();
    }
    public void stopLocation() {
        if( this.locationClient != null) {
            this.locationClient.stop();
        }
    }

    /**
     * Asks for coarse and fine location permission. When granted, it creates the client once,
     * applies the options and starts it. The client scans every 5000 ms until an accepted fix
     * arrives. isGpsOnly is stored in a field so the shared listener sees the flag from the latest
     * call.
     */
    public void startLocation(final boolean isGpsOnly) {
        this.isGpsOnly = isGpsOnly;

        final Activity activity = this.getActivity();
        this.requestPermissions(new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new OnPermissionCallback() {
            @Override
            public void onDenied() {
                Toast.makeText(BaseFragment.this.getActivity(), "APP需要您的位置权限，以便定位当前位置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted() {

                // Called only to create uiHandler before the listener below can post to it.
                BaseFragment.this.getUIHandler();
                if( BaseFragment.this.locationClient == null) {
                    BaseFragment.this.locationClient = new LocationClient(activity.getApplicationContext());
                    BaseFragment.this.locationClient.registerLocationListener(new BDLocationListener() {

                        @Override
                        public void onReceiveLocation(final BDLocation bdLocation) {

                            // A GPS fix is always delivered. Network and offline fixes are
                            // delivered only when isGpsOnly is false. After a delivery the client
                            // stops. A skipped network fix leaves the client running to wait for
                            // GPS. Failure types only show a toast and scanning continues.
                            switch (bdLocation.getLocType()) {
                                case BDLocation.TypeGpsLocation:
                                    // onLocationReceived runs through uiHandler so subclasses can
                                    // touch views in it.
                                    BaseFragment.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BaseFragment.this.onLocationReceived(bdLocation);
                                        }
                                    });
                                    BaseFragment.this.locationClient.stop();
                                    break;
                                case BDLocation.TypeNetWorkLocation:
                                case BDLocation.TypeOffLineLocation:
                                    if (!BaseFragment.this.isGpsOnly) {
                                        BaseFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BaseFragment.this.onLocationReceived(bdLocation);
                                            }
                                        });
                                        BaseFragment.this.locationClient.stop();
                                    }
                                    break;
                                case BDLocation.TypeNone:
                                    Toast.makeText(BaseFragment.this.getActivity(), "定位结果描述：无效定位结果", Toast.LENGTH_SHORT).show();
                                    break;
                                case BDLocation.TypeOffLineLocationNetworkFail:
                                    Toast.makeText(BaseFragment.this.getActivity(), "定位结果描述：基站离线定位网络请求失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case BDLocation.TypeOffLineLocationFail:
                                    Toast.makeText(BaseFragment.this.getActivity(), "定位结果描述：离线定位失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case BDLocation.TypeNetWorkException:
                                    Toast.makeText(BaseFragment.this.getActivity(), "定位结果描述：网络连接失败", Toast.LENGTH_SHORT).show();
                                    break;
                                case BDLocation.TypeServerError:
                                    Toast.makeText(BaseFragment.this.getActivity(), "定位结果描述：定位失败，请在设备的设置中打开“位置信息”选项", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                // A new option set is applied on every call, even when the client already exists,
                // so a later call can change the settings.
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
                option.setCoorType("gcj02"); //可选，默认gcj02，设置返回的定位结果坐标系
                option.setScanSpan(5000); //可选，默认0，即仅定位一次，设置发起定位请求的间隔，需要大于等于1000ms才是有效的
                option.setOpenGps(true); //可选，默认false，设置是否使用gps
                option.setIsNeedAddress(true);
                option.setIsNeedLocationDescribe(true);
                BaseFragment.this.locationClient.setLocOption(option);
                BaseFragment.this.locationClient.start();
            }
        });
    }

    /**
     * Override to receive an accepted fix on the UI thread; the default does nothing.
     */
    public void onLocationReceived(BDLocation bdLocation){}
    //endregion

    public void validateUserPassword(String title, final OnValidateUserPasswordListener listener) {
        // Shows a non-cancelable dialog with a password field. OK compares the typed text with the
        // current user's stored password and calls the listener only when they are equal;
        // otherwise a toast reports the mismatch.
        final EditText editText = new EditText(this.getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint("请输入用户密码...");
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this.getActivity());
        inputDialog.setTitle(title);
        inputDialog.setCancelable(false);
        inputDialog.setView(editText);
        inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfo userInfo = BaseFragment.this.getHostActivity().getMacManager().getGtma().getUserInfo();
                        String userPassword = editText.getText().toString();
                        // A missing user or password never matches, so the listener is not called.
                        if ( userInfo != null && userInfo.getPassword() != null && userInfo.getPassword().equals(userPassword )) {
                            dialog.dismiss();
                            listener.OnValidUserPassword();
                        } else
                            Toast.makeText(BaseFragment.this.getActivity(), "输入的用户密码有误", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public int startMacActivity(MacIntent macIntent) {
        // -1 as the request code marks a plain start with no result expected; all the start
        // variants end in the manager call below.
        return this.startMacActivityForResult(macIntent, -1);

    }
    public int startMacModule(int moduleId) {

        // Opens a module's default entry by building a MacIntent from its id alone.
        MacIntent macIntent = new MacIntent(moduleId);
        return this.startMacActivity(macIntent);
    }

    public int startMacModulePage(int moduleId, String pageName) {
        MacIntent macIntent =new MacIntent(moduleId, pageName);
        return this.startMacActivity(macIntent);
    }
    public int startMacActivityForResult(MacIntent macIntent, int requestCode) {
        // The manager starts the activity on behalf of this fragment and returns the manager's int
        // result unchanged.
        return this.getHostActivity().getMacManager().startMacActivityForResult(this, macIntent, requestCode);
    }

    /**
     * 设置布局中所有的EditText、CheckBox和SelectText为Disabled或Enabled
     * 可作为通用方法在业务页面中仿造此方法实现
     * @param parentView 页面布局根控件
     * @param isEnabled 是否启用
     */
    public static void setViewEnabled(ViewGroup parentView, boolean isEnabled){
        // Recurses into every nested container. Only EditText, CheckBox and SelectText leaves are
        // toggled; other widgets keep their state. Containers are checked first, so a view that is
        // also a ViewGroup is recursed into rather than toggled.
        int childCount = parentView.getChildCount();
        for (int i=0; i<childCount;i++){
            View view = parentView.getChildAt(i);
            if (view instanceof ViewGroup )
                setViewEnabled((ViewGroup)view, isEnabled);
            else if (view instanceof EditText || view instanceof CheckBox || view instanceof SelectText) {
                view.setEnabled(isEnabled);
            }
        }
    }


    //翻译控件文本，并处理结尾的“：”字符
    protected void dropEndingColonFromTextView(View view) {
        // Exact class checks mean that only plain TextView, Button, CheckBox and RadioButton
        // captions are translated; subclasses such as EditText fall through and are not touched.
        if(view.getClass()==TextView.class){
            TextView textView = (TextView)view;
            String originalText = textView.getText().toString();
            String translatedText = originalText;
            // For a caption ending in a full-width or ASCII colon, only the text before the colon
            // is translated. For example, "Name:" sends "Name". When getXTVer() is 10, two spaces
            // replace the colon. Otherwise the original colon character is put back if a different
            // string came back, and the original caption is kept if not.
            if( originalText.endsWith("：") || originalText.endsWith(":")){
                String subText = originalText.substring(0, originalText.length()-1) ;
                translatedText = ServiceEndpoint.get().translate(subText, this.getMacId(), true);
                if( ServiceEndpoint.get().getXTVer() == 10 ){
                    translatedText += "  ";
                }
                else if( translatedText != subText){
                    translatedText += originalText.substring(originalText.length()-1, originalText.length());
                }
                else{
                    translatedText = originalText;
                }
            }
            else{
                translatedText = ServiceEndpoint.get().translate(originalText, this.getMacId(), true);
            }
            // setText runs only when translation produced a different String object, which avoids
            // touching views that did not change.
            if( originalText != translatedText){
                textView.setText(translatedText);
            }
        }
        else if( view.getClass() == Button.class){
            Button textView = (Button)view;
            String originalText = textView.getText().toString();
            String translatedText = originalText;

            // Button, CheckBox and RadioButton captions are translated whole, with no colon
            // handling.
            translatedText = ServiceEndpoint.get().translate(originalText, this.getMacId(), true);

            if( originalText != translatedText){
                textView.setText(translatedText);
            }
        }
        else if( view.getClass()==CheckBox.class ){
            CheckBox textView = (CheckBox)view;
            String originalText = textView.getText().toString();
            String translatedText = originalText;

            translatedText = ServiceEndpoint.get().translate(originalText, this.getMacId(), true);

            if( originalText != translatedText){
                textView.setText(translatedText);
            }
        }
        else if( view.getClass()==RadioButton.class){
            RadioButton textView = (RadioButton)view;
            String originalText = textView.getText().toString();
            String translatedText = originalText;

            translatedText = ServiceEndpoint.get().translate(originalText, this.getMacId(), true);

            if( originalText != translatedText){
                textView.setText(translatedText);
            }
        }
        else if( view instanceof ViewGroup) {
            // Any other container is walked depth-first so every nested caption is reached.
            int childCount = ((ViewGroup)view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = ((ViewGroup)view).getChildAt(i);
                dropEndingColonFromTextView(childView);
            }
        }
    }
    protected View getBtnNFCHint(){
        return this.btnNFCHint;
    }


    /**
     * Stores the hint view and wires its click. When NFC is available, a click tells the user to
     * tap a tag; otherwise it opens the NFC settings. Passing null clears the stored view and
     * skips the wiring.
     */
    protected void setBtnNFCHint(View view) {
        this.btnNFCHint = view;
        if( this.btnNFCHint == null )
            return;

        this.btnNFCHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NFCUtil nfcUtil = new NFCUtil(BaseFragment.this);
                if( nfcUtil.isNFCAvailable()) {
                    Toast.makeText(BaseFragment.this.getActivity(), "请让手机轻触NFC标签读取数据.", Toast.LENGTH_SHORT).show();
                }
                else{
                    nfcUtil.openNFCSetting();
                }
            }
        });

    }
    protected void setTextViewStyle(View view, boolean shouldHighlight) {
        if(view == null)
            return;

        // Sets the selected state only on views of exact class TextView, recursing through
        // containers. Styles that depend on the selected state then show the highlight.
        if( view.getClass() == TextView.class) {
            view.setSelected(shouldHighlight);
        }
        else if( view instanceof ViewGroup) {
            int childCount = ((ViewGroup)view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = ((ViewGroup)view).getChildAt(i);
                setTextViewStyle(childView, shouldHighlight);
            }
        }
    }
}
