/*
 * Collects a user ID, a password and a connect-now choice, and logs in through UserManager. The OK
 * button logs in directly when the default server has no VPN type; otherwise it starts the VPN
 * login and resumes in onActivityResult with request code 103. A successful login returns
 * RESULT_OK and closes the screen; a failure shows the server manager's failure message.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.IGTMA;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.InputToUpper;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {
		 private UserManager 	userLib;
    private EditText 	edtLoginUserID;
    private EditText 	edtLoginPassword;
    private CheckBox	chkLoginConnect;
    private Button 		btnLoginOK;
    private Button 		btnLoginCancel;
    private UserInfo 	user;
    private ServerInfo	server;
    
    public LoginActivity() {
    	
    }

    @SuppressLint("DefaultLocale")
    private void login() {
            // The user ID is uppercased and trimmed, matching the lookup in userIDChanged; the
            // password is only trimmed.
            userLib.login(
					getService(),
					edtLoginUserID.getText().toString().toUpperCase().trim(),
					edtLoginPassword.getText().toString().trim(),
					chkLoginConnect.isChecked(),
					new IGTMA.LoginListener() {
						@Override
						public void onAfterLogin(boolean success, String userID) {
							if (success) {
	                        	setResult(RESULT_OK);
	                        	finish();
	                        } else {
	                        	// Passes both the typed ID and the ID reported back by the
	                        	// listener.
	                        	ServerManager.getInstance(null).showLoginFailure(
		                        		LoginActivity.this, 
		                        		getService(), 
		                        		edtLoginUserID.getText().toString().toUpperCase().trim(),
		                        		userID);
	                        }
						}
	            });
    }

    /**
     * Called on every edit, so user always tracks the current text, even when findUser finds no
     * match.
     */
    private void userIDChanged(String userID) {
        Log.i("userIDChanged", userID);
        user = userLib.findUser(userID);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Code 103 is the VPN login started from the OK button. Only on success does the login go
        // ahead, and the server info is updated after it.
        case 103:
            if (resultCode == RESULT_OK) {
            	login();
                VpnManager.getInstance().updateServerInfo(that, ServerManager.getInstance(this).getDefaultServer());
            } else {
                Toast.makeText(this, "VPN连接失败", Toast.LENGTH_SHORT).show();
            }
            break;
        // Code 107 restarts the VPN login, and its result then comes back as 103.
        case 107:
        	VpnManager.getInstance().loginVpn(this, ServerManager.getInstance(this).getDefaultServer(), 103);
        	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | 
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        	// FLAG_SECURE blocks screenshots and screen recording of the password form.
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutIds.login);
        userLib = UserManager.getInstance(this);
		user = userLib.getDefaultUser();
        edtLoginUserID = (EditText)findViewById(ResourceIds.edtLoginUserID);
        if (user != null)
            edtLoginUserID.setText(user.getUserId());
        // Uppercasing here changes only how the ID is shown; login and lookup do their own
        // uppercasing.
        edtLoginUserID.setTransformationMethod(new InputToUpper());
        edtLoginUserID.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence s, int before, int count, int after) {
                Log.i("Login on ID changed", s.toString());
                userIDChanged(s.toString().toUpperCase().trim());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
        edtLoginPassword = (EditText)findViewById(ResourceIds.edtLoginPassword);
        chkLoginConnect = (CheckBox)findViewById(ResourceIds.chkLoginConnect);
        TextView chkLoginConnectLabel = (TextView)findViewById(ResourceIds.chkLoginConnectLabel);
		server = ServerManager.getInstance(this).getDefaultServer();
		// With no default server, the connect checkbox is hidden and disabled and its label is
		// shown; otherwise the checkbox names the server, starts checked, and the label is hidden.
		if (server == null) {
	        chkLoginConnect.setVisibility(View.GONE);
	        chkLoginConnect.setFocusable(false);
	        chkLoginConnect.setEnabled(false);
		} else {
			chkLoginConnect.setText("立即连接到服务器：" + server.getServerName());
			chkLoginConnect.setChecked(true);
	        chkLoginConnectLabel.setVisibility(View.GONE);
		}
		
        btnLoginOK = (Button)findViewById(ResourceIds.btnLoginOK);
        btnLoginOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The default server is read again at click time, not taken from onCreate; when
            	// there is none, the click does nothing.
            	ServerInfo server = ServerManager.getInstance(LoginActivity.this).getDefaultServer();
            	if (server != null) {
                	if (server.getVpnType(LoginActivity.this) == null) {
                		GTLog.write("LoginActivity.onClick", "no vpn");
                		login();
                	}
                	else {
                    	VpnManager.getInstance().loginVpn(LoginActivity.this, server, 103);
                	}
            	}
            }
        });
        
        btnLoginCancel = (Button)findViewById(ResourceIds.btnLoginCancel);
        btnLoginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
