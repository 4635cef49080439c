/*
 * Runs the login screen, and on first launch it also blocks the screen with a privacy dialog.
 * onCreate builds the views and then calls checkPrivacy(false), which shows the dialog until the
 * choice stored in default shared preferences is true. onResume fills in the default user ID and
 * the default server label each time the screen returns. Pressing OK either logs in directly or
 * first starts a VPN login, whose result comes back to onActivityResult under request code 103 and
 * then calls login(). A successful login sets RESULT_OK and finishes; disagreeing with the policy
 * finishes with result 0.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.IGTMA;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.InputToUpper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class LoginActivity2 extends BaseActivity {
	private ServerInfo server;
	private EditText edtLoginUserID;
	private EditText edtLoginPassword;
	private ImageView imgVer;
	private TextView btnLoginOK;
	private TextView btnServerConfig;
	private TextView txtServerDefault;
	private UserManager userLib;
	private UserInfo user;
	
	/**
	 * Set by each checkPrivacy call that gets past the acceptance check; onClickAgree and
	 * onClickDisagree dismiss whichever instance this field holds.
	 */
	Dialog dialogPrivacy;
	/**
	 * 检查隐私政策
	 */
	private void checkPrivacy(boolean force){
		// The default is false when the key is absent, so a first launch always shows the dialog;
		// force = true shows it even after acceptance.
		boolean privacyConfirmed = PreferenceManager.getDefaultSharedPreferences(that).getBoolean("gtma-privacy-accepted", false);
		if(privacyConfirmed && !force)return;//已确认
		// The text is read from assets each time the dialog is built.
		String content = this.getPrivacyText();

        View viewPrivacy = LayoutInflater.from(that).inflate(LayoutIds.dialog_privacy, null);
        
        ((TextView)viewPrivacy.findViewById(ResourceIds.txt_privacy_title)).setText("示例公司协同办公隐私政策");
        ((TextView)viewPrivacy.findViewById(ResourceIds.txt_privacy_content)).setText(content);

        // Back and outside touches cannot cancel the dialog, so only the agree and disagree
        // handlers close it.
        dialogPrivacy = new Dialog(that, StyleIds.dialog_privacy);
        dialogPrivacy.setCanceledOnTouchOutside(false);
        dialogPrivacy.setCancelable(false);
        dialogPrivacy.setContentView(viewPrivacy);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = dialogPrivacy.getWindow().getAttributes();
        // Sizes the dialog against the screen with integer math, for example 1080x1920 gives
        // 900x1280.
        layoutParams.width = metrics.widthPixels * 5 / 6;
        layoutParams.height = metrics.heightPixels * 2 / 3;
        dialogPrivacy.getWindow().setAttributes(layoutParams);
        
        // Zero padding and a transparent window background let the inflated layout's own shape
        // fill the dialog.
        dialogPrivacy.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialogPrivacy.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // setting TRANSPARENT background   
        dialogPrivacy.show();
	}
	/**
	 * Reads the asset as UTF-8 line by line and ends every line, including the last, with "\n".
	 * Returns "" if the asset cannot be opened, and whatever was read so far if reading fails
	 * partway.
	 */
	private String getPrivacyText(){
		InputStreamReader inputReader = null;
		// 获取输入流
		try {
			
			InputStream asset = that.getAssets().open("privacy.txt");
			
			try { 
			    inputReader = new InputStreamReader(asset, "UTF-8");
			} catch (UnsupportedEncodingException e1) { 
			    e1.printStackTrace(); 
			} 
			
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			try { 
				while ((line = bufReader.readLine()) != null) 
				     buffer.append(line) .append("\n") ;
			} catch (IOException e) 
			{
				e.printStackTrace(); } 
			finally {
				// The asset stream is closed in finally, so it closes whether or not reading
				// succeeds.
				try { asset.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			return buffer.toString(); 

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "" ;
	}

    public void onClickAgree(View view) {
    	// commit() writes synchronously, so the next checkPrivacy(false) returns early.
    	PreferenceManager.getDefaultSharedPreferences(that).edit().putBoolean("gtma-privacy-accepted", true).commit();
        dialogPrivacy.dismiss();

    }
    
    public void onClickDisagree(View view) {
    	// Result 0 equals RESULT_CANCELED; the string extra lets the caller tell a privacy refusal
    	// apart from other cancellations.
    	Intent resultIntent = new Intent();
		resultIntent.putExtra("DISAGREE_PRIVACY_TO_EXIT_APP", "true");
		this.setResult(0, resultIntent);

    	// Storing false makes the dialog appear again on the next launch.
    	PreferenceManager.getDefaultSharedPreferences(that).edit().putBoolean("gtma-privacy-accepted", false).commit();
        dialogPrivacy.dismiss();
        
        finish();
    }
    public void onClickPrivacy(View view) {
    	// Forces the dialog to show even when the policy is already accepted.
    	this.checkPrivacy(true);

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉状态栏
		if(getWindow()!=null){

	 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// FLAG_SECURE blocks screenshots and shows this window blank in the recent-apps list.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);// 隐藏软键盘
		}
		setContentView(LayoutIds.activity_login);
		//设置版本
		imgVer = (ImageView)this.findViewById(ResourceIds.img_ver);
		userLib = UserManager.getInstance(this);
		 edtLoginUserID = (EditText)this.findViewById(ResourceIds.edt_login_user_id);
		 // The transformation only changes what is displayed; the stored text stays as typed,
		 // which is why every reader uppercases it again.
		 edtLoginUserID.setTransformationMethod(new InputToUpper());
		 edtLoginUserID.addTextChangedListener(new TextWatcher(){
             @Override
             @SuppressLint("DefaultLocale")
             public void onTextChanged(CharSequence s, int start, int before,
                     int count) {
             	Log.i("Login on ID changed",s.toString());
             	// Each keystroke re-runs the user lookup with the uppercased, trimmed ID.
             	userIDChanged(s.toString().toUpperCase().trim());
             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count,
                     int after) {
             }

             @Override
             public void afterTextChanged(Editable s) {
             }
		 });
		 edtLoginPassword = (EditText)this.findViewById(ResourceIds.edt_login_password);
		 txtServerDefault = (TextView)this.findViewById(ResourceIds.txt_server_default);
		 btnLoginOK = (TextView)this.findViewById(ResourceIds.btn_login_ok);
		 btnLoginOK.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 //检查服务设置，如果有网关，进行网关认证，否则直接登录
				 ServerInfo s = ServerManager.getInstance(LoginActivity2.this).getDefaultServer();
				 // With no default server the click does nothing. A null VPN type means a direct
				 // login; otherwise VpnManager runs and reports back under request code 103.
				 if(s != null){
					 if(s.getVpnType(LoginActivity2.this) == null){
						 GTLog.write("LoginActivity.onClick","no vpn");
						 login();
					 }else{
						 VpnManager.getInstance().loginVpn(LoginActivity2.this, s, 103);
					 }
				 }
			 }
		 });
		 btnServerConfig = (TextView)this.findViewById(ResourceIds.btn_server_config);
		 btnServerConfig.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						getMacManager().getGtma().serverSetting();
					}
				});
			
			// Called last, so the dialog opens over a fully built login layout.
			this.checkPrivacy(false);
	}

	@SuppressLint("DefaultLocale")
	private void login(){
		// The user ID is normalised the same way as in userIDChanged. On failure, showLoginFailure
		// receives the server, the normalised ID and the reason.
		userLib.login(this.getService(), edtLoginUserID.getText().toString().toUpperCase().trim(), 
				edtLoginPassword.getText().toString().trim(),true,new IGTMA.LoginListener() {

					@Override
					public void onAfterLogin(boolean success, String reason) {
						if(success){
							LoginActivity2.this.setResult(Activity.RESULT_OK);
							LoginActivity2.this.finish();
						}else{
							ServerManager.getInstance(null).showLoginFailure(
									LoginActivity2.this, getService(),edtLoginUserID.getText().toString().toUpperCase().trim(), reason);
						}
					}});
	}
	@Override
	public void onResume(){
		super.onResume();
		// Re-read on every resume, so changes made in server settings or a stored default user
		// appear on return.
		user = userLib.getDefaultUser();
		if(user != null)
			edtLoginUserID.setText(user.getUserId());
		server = ServerManager.getInstance(this).getDefaultServer();
		// Without a default server the version badge is hidden and the label prompts the user to
		// add a login location.
		if(server == null){
			//因为要是不设置默认服务器的话，无法登陆。。。
    		imgVer.setVisibility(View.INVISIBLE);
			txtServerDefault.setText("请先添加配置登录地点");
		}else{
	 		txtServerDefault.setText("登录到："+ server.getServerName());;
	 		// The badge shows only when XTVer is exactly 10, using the UICS or the standard
	 		// drawable; every other version hides it.
	 		if(server.getXTVer()==10){
	 			if(server.isUICSXT())
	 				imgVer.setImageResource(DrawableIds.ic_ver_uics);
	 			else
	 	    		imgVer.setImageResource(DrawableIds.ic_ver_standard);
	    		imgVer.setVisibility(View.VISIBLE);

	 		}else{
	    		imgVer.setVisibility(View.INVISIBLE);
	 			
	 		}
	    	
		}
		
		
	}
	
	 /**
     * activity 执行后返回信息
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 103 is the VPN login result; 107 starts the VPN login again, and that login reports back
		// under 103.
		switch (requestCode) {
		case 103:{
			if (resultCode == RESULT_OK){
				//成功，开始登录
				login();
				// After starting login, stores the VPN result on the default server.
				VpnManager.getInstance().updateServerInfo(that, ServerManager.getInstance(this).getDefaultServer());
			}else{
        		Toast.makeText(this, "VPN连接失败", Toast.LENGTH_SHORT).show();

			}
			break;
		} 
		case 107:{
			//刷新vpn过程
			VpnManager.getInstance().loginVpn(this, ServerManager.getInstance(this).getDefaultServer(), 103);
			break;
		} 
  	}
		// Users and servers are saved after every result, including request codes this switch
		// ignores.
		userLib.saveUsers();
		ServerManager.getInstance(this).saveServers();
  		super.onActivityResult(requestCode, resultCode, data);
  	}
	private void userIDChanged(String id){
		Log.i("userIDChanged",id);

		// Replaces the user field with the match for the typed ID on every change.
		user = userLib.findUser(id);
	}

}
