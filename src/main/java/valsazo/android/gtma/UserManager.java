/*
 * Keeps the list of known users, stored as JSON under "gtma-users" in the default shared
 * preferences, and handles login either online through ServerManager or offline against the stored
 * password. One instance is created lazily from the first context passed in, and later contexts
 * are ignored. activateUser makes the given user the only default and, on login, hands the user's
 * environment to MacManager. Changes made through addUser or setDefaultUser stay in memory until
 * saveUsers writes them.
 */
package valsazo.android.gtma;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.net.NetUtil;
import valsazo.android.gtma.lib.oacb.IGTMA;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.SysEnvInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.util.GTLog;

import java.util.ArrayList;

public class UserManager {
    private static UserManager instance = null;
    final String sysDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/sys/";

    private ArrayList<UserInfo> users;
    private Context context;

    private UserManager(Context context) {
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty or missing entry makes Gson return null, which is replaced by an empty list, so
        // users is not null after construction.
        String userJson = sp.getString("gtma-users", "");
        Gson gson = new Gson();
        this.users = gson.fromJson(userJson, new TypeToken<ArrayList<UserInfo>>() {
        }.getType());
        if (this.users == null) {
            this.users = new ArrayList<UserInfo>();
        }
    }

    /**
     * Not synchronized; the context from the first call is kept and used for all later preference
     * access.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Appends without checking for an existing userId; saveUsers must be called to persist it.
     */
    public void addUser(UserInfo user) {
        this.users.add(user);
    }

    /**
     * Returns the first user flagged default, or null when none is.
     */
    public UserInfo getDefaultUser() {
        for (UserInfo user : users) {
            if (user.isDefault()) {
                return user;
            }
        }
        return null;
    }

    public UserInfo findUser(String userId) {
        if (users == null) {
            return null;
        }
        for (UserInfo user : users) {
            // Users without an id are skipped; the match is exact and case-sensitive, so a null
            // userId finds nobody.
            if (user.getUserId() != null && user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public void login(ServiceClient serviceClient, final String userId, final String password, final boolean connectNow,
                      final IGTMA.LoginListener loginListener) {
        // The server is contacted when connectNow is set or NetUtil reports a network type other
        // than 0; otherwise the stored credentials are checked offline.
        if (connectNow || NetUtil.getNetWorkType(context) != 0) {
            ServerManager.getInstance(null).login(serviceClient, userId, password, new ServerManager.LoginCallback() {
                @Override
                public void onLoginResult(boolean success, LoginResult loginObject) {
                    if (success) {
                        // On success an unknown user is created, then refreshed with the server's
                        // profile, menu, options and modules, made the active default and saved.
                        UserInfo user = findUser(userId);
                        if (user == null) {
                            user = new UserInfo();
                            user.setUserID(userId);
                            instance.addUser(user);
                        }
                        user.setPassword(password);
                        user.setUserName(loginObject.getUserInfo().getUserName());
                        user.setRYID(loginObject.getUserInfo().getRYID());
                        user.setRoleId(loginObject.getUserInfo().getRoleId());
                        user.setUserType(loginObject.getUserInfo().getUserType());
                        user.setAutoConnect(connectNow);
                        user.setMenuItem(loginObject.getMenu());
                        user.setUserOptions(loginObject.getUserOptions());
                        user.setAuthorizedModules(loginObject.getAuthorizedModules());
                        activateUser(user, true);
                        saveUsers();
                    }
                    GTLog.write("UserLib", "user " + userId + " login success " + success);
                    // The listener hears both outcomes with the result's error message, and
                    // loginObject is dereferenced even when login failed.
                    loginListener.onAfterLogin(success, loginObject.getErrorMessage());
                }
            });
        } else {
            UserInfo user = findUser(userId);
            // Offline login succeeds only for a stored user whose saved password equals the given
            // one.
            if (user != null && user.getPassword().equals(password)) {
                activateUser(user, true);
                saveUsers();
                loginListener.onAfterLogin(true, null);
            } else {
                loginListener.onAfterLogin(false, "用户工号或密码有误，登录失败...");
            }
        }
    }

    public void saveUsers() {
        if (users != null) {
            Gson gson = new Gson();
            String userJson = gson.toJson(users);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, so the caller waits for the preference file write.
            sp.edit().putString("gtma-users", userJson).commit();
        }
    }

    /**
     * Ignores null or empty ids and unknown users; otherwise clears every default and logged-in
     * flag and marks this user default but not logged in.
     */
    public void setDefaultUser(String userId) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        UserInfo defaultUser = findUser(userId);
        if (defaultUser != null) {
            for (UserInfo user : this.users) {
                user.setDefault(false);
                user.setLogined(false);
            }
            defaultUser.setDefault(true);
        }
    }

    /**
     * Clearing all flags first leaves the given user as the only default in the list afterwards.
     */
    public void activateUser(UserInfo user, boolean logined) {
        for (UserInfo u : users) {
            u.setDefault(false);
            u.setLogined(false);
        }
        user.setDefault(true);
        user.setLogined(logined);
        if (logined) {
            // pass the user's environment to the MacManager
            MacManager mgr = MacManager.getInstance(null);
            SysEnvInfo info = new SysEnvInfo();
            // The user id and XTID come from the current ServiceEndpoint, while name, password and
            // RYID come from the user record.
            info.setUserId(ServiceEndpoint.get().getUserId());
            info.setUserName(user.getUserName());
            info.setPassword(user.getPassword());
            info.setDeviceId(ServerManager.getInstance(null).getEpId());
            info.setRYID(user.getRYID());
            info.setXTID(ServiceEndpoint.get().getXTID());
            mgr.setSysEnvInfo(info);
        }
    }

}
