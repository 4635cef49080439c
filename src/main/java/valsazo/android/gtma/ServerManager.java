/*
 * Keeps the app-wide list of ServerInfo entries and persists it as JSON under "gtma-servers" in
 * the default SharedPreferences. Construction reads the device identifier and the saved list, and
 * copies each default server's system id, version and UICSXT flag into ServiceEndpoint. login
 * sends credentials through a ServiceClient and, on success, pushes the reply's settings into
 * ServiceEndpoint and the default server, then saves. showLoginFailure turns a failure message
 * that mentions this device's identifier into a dialog for filing a registration request. Methods
 * that edit the list save it right away, except setDefaultServer, whose changes stay in memory
 * until saveServers runs.
 */
package valsazo.android.gtma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.identity.VaidProvider;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.GTLog;

import java.util.ArrayList;
import java.util.UUID;

public class ServerManager {
    public static interface LoginCallback {
        public void onLoginResult(boolean success, LoginResult loginResult);
    }

    private static ServerManager instance;

    /**
     * Only the first call's context is used. Later calls get the same instance and their context
     * is ignored.
     */
    public static ServerManager getInstance(Context context) {
        if (instance == null) instance = new ServerManager(context);
        return instance;
    }

    final String serversDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/sys/";
    private ArrayList<ServerInfo> servers;

    /**
     * Device identifier sent with login and with the filing request, and searched for in failure
     * messages.
     */
    private String epId;

    private Context context;

    private ServerManager(Context context) {
        this.context = context;
        epId = new VaidProvider(context).getVaid();
        //读取服务器列表
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPref.getString("gtma-servers", "");
        Gson gson = new Gson();
        servers = gson.fromJson(json, new TypeToken<ArrayList<ServerInfo>>() {
        }.getType());
        // Gson yields null for the empty default when nothing was saved, so the manager starts
        // with an empty list.
        if (servers == null) servers = new ArrayList<>();

        for (ServerInfo server : servers) {
            server.setDefault(server.isDefault());
            // Only servers flagged default copy their settings into ServiceEndpoint. If several
            // are flagged, the last one's values remain, and if none is flagged the endpoint is
            // left unchanged.
            if (server.isDefault()) {
                ServiceEndpoint.get().setXTID(server.getXtID());
                ServiceEndpoint.get().setXTVer(server.getXTVer());
                ServiceEndpoint.get().setUICSXT(server.isUICSXT());
            }
        }
    }

    /**
     * Saves immediately, so the new entry survives a restart without a separate saveServers call.
     */
    public void addServer(ServerInfo server) {
        servers.add(server);
        saveServers();
    }

    public void showLoginFailure(final Context context,final ServiceClient client,final String userId, String message) {
        // epId and message must be non-null here, because String.contains throws on a null
        // argument and the call would throw on a null message.
        String filter = epId;
        if (message.contains(filter)) {
            final EditText editText = new EditText(context);
            editText.setHint("请输入备案说明，如姓名、手机号...");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(message);
            dialog.setTitle("登录失败");
            dialog.setView(editText);
            dialog.setPositiveButton("申请备案",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The filing request carries the user id, this device's epId and
                            // whatever text was typed into the dialog, which may be empty.
                            ServiceParams params = new ServiceParams();
                            params.put("userId", userId);
                            params.put("epId", epId);
                            params.put("DESC", editText.getText().toString());
                            // Results are toasted on the context stored in the manager, not on the
                            // dialog's context, so they can show after the dialog has gone.
                            client.invoke("N_KZZX", 100230030, "ZDSBBA2", params, new ServiceCallback() {
                                @Override
                                public void onServiceResult(String s, int i, String s1, ServiceResult serviceResult) {
                                    if (serviceResult.isSuccess()) {
                                        String ok = serviceResult.getValue(String.class);
                                        // A null or empty reply value falls back to the fixed
                                        // waiting message.
                                        if (ok != null && !ok.isEmpty()) {
                                            Toast.makeText(ServerManager.this.context, ok, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ServerManager.this.context, "请等待备案核准后重新登录", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(ServerManager.this.context, "错误:" + serviceResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // The dialog closes as soon as the request is issued, without waiting
                            // for its result.
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            Toast.makeText(context, "登录失败:" + message, Toast.LENGTH_LONG).show();
        }
    }

    public void login(ServiceClient client, String userId, String password, LoginCallback callback) {
        ServiceParams params = new ServiceParams();
        params.put("userId", userId);
        params.put("password", password);
        params.put("clientType", "A");
        String url = ServiceEndpoint.get().getHost();
        // Hosts containing the address used by addDefaultServer's sample entry get a fixed epId in
        // place of this device's.
        if (url != null && url.contains("203.0.113.10")) {
            params.put("epId", "EPID-PLACEHOLDER");
        } else {
            params.put("epId", epId);
        }

        client.invoke("N_MISPRO", 100208057, "Login", params, new ServiceCallback() {
            @Override
            public void onServiceResult(String s, int i, String s1, ServiceResult serviceResult) {
                // There are two levels of success. The service call can succeed while the
                // LoginResult inside it reports failure, which takes the inner else branch.
                if (serviceResult.isSuccess()) {
                    LoginResult r = serviceResult.getValue(LoginResult.class);
                    if (r.isSuccess()) {
                        GTLog.write("ServerLib service", "server connected");
                        // Every step here goes through getDefaultServer, so a default server must
                        // exist when the reply arrives, or these calls throw.
                        getDefaultServer().setConnected(true);
                        // The default server stores the id as the user typed it, while
                        // ServiceEndpoint gets the id from the server's reply.
                        getDefaultServer().setDefaultUserId(userId);
                        ServiceEndpoint.get().setUserId(r.getUserInfo().getUserId());
                        ServiceEndpoint.get().setXTID(r.getXTID());
                        ServiceEndpoint.get().setXTVer(r.getXTVer());
                        ServiceEndpoint.get().setUICSXT(r.isUICSXT());
                        ServiceEndpoint.get().setTermAliases(r.getTermAliases());

                        ServiceEndpoint.get().setLogined(r.getXTID(), true);//qklxx为null应该也视为已登录
                        ArrayList<QKLInfo> qklxx = r.getQKLXX();
                        // A null list still records one entry for the login's XTID, with a null
                        // URL and the reply's server time. Otherwise there is one entry per
                        // QKLInfo.
                        if (qklxx == null) {
                            ServiceEndpoint.get().addQKL(r.getXTID(), null, r.getServerDateTime());
                        } else {
                            for (QKLInfo info : qklxx) {
                                ServiceEndpoint.get().addQKL(info.getXTID(), info.getURL(), info.getServerDateTime());
                            }
                        }

                        // This is checked before the fields are overwritten below, so it tells
                        // whether a system id and version were already stored. A stored version of
                        // 0 counts as not saved.
                        boolean xtIDSaved=getDefaultServer().getXtID()!=null && getDefaultServer().getXTVer()>0;

                        getDefaultServer().setXtID(r.getXTID());
                        getDefaultServer().setXTVer(r.getXTVer());
                        getDefaultServer().setUICSXT(r.isUICSXT());

                        // The unconditional saveServers after this branch runs as well, so a first
                        // login writes the list twice.
                        if(!xtIDSaved) saveServers();

                        ServiceEndpoint.get().setDWFBH(r.getDWFBH());
                        ServiceEndpoint.get().setNewAppVersionChecked(false);
                        // The callback runs before the save after this branch, so it sees the
                        // updated fields before they are persisted.
                        callback.onLoginResult(true, r);

                    } else {
                        GTLog.write("ServerLib service", "server login result success false");
                        // A refused login clears the connected flag, and that change is saved with
                        // the rest of the list.
                        getDefaultServer().setConnected(false);
                        callback.onLoginResult(false, r);
                    }
                    saveServers();
                } else{
                    // When the call itself fails, a fresh LoginResult carries only the error
                    // message. Server state is untouched and nothing is saved.
                    GTLog.write("ServerLib service", "server service result success false");
                    LoginResult loginResult = new LoginResult();
                    loginResult.setErrorMessage(serviceResult.getErrorMessage());
                    callback.onLoginResult(false,loginResult);
                }
            }
        });
    }

    /**
     * Removal matches through ServerInfo.equals. If the removed entry was the only one flagged
     * default, getDefaultServer returns null afterwards.
     */
    public void removeServer(ServerInfo server) {
        servers.remove(server);
        saveServers();
    }

    /**
     * Returns the first server in list order flagged default, or null when none is.
     */
    public ServerInfo getDefaultServer() {
        for (ServerInfo server : servers) {
            if (server.isDefault()) return server;
        }
        return null;
    }

    public String getEpId() {
        return epId;
    }

    /**
     * Each stored server needs a non-null id, because equals is called on it. A null serverID
     * simply finds nothing.
     */
    public ServerInfo findServer(UUID serverID) {
        for (ServerInfo si : servers) {
            if (si.getServerID().equals(serverID)) return si;
        }
        return null;
    }

    /**
     * Returns the live list, so edits made through it are not persisted until saveServers is
     * called.
     */
    public ArrayList<ServerInfo> getServers() {
        return servers;
    }

    /**
     * Other servers' default flags are not cleared. If an earlier entry is already flagged,
     * getDefaultServer keeps returning that one, not this sample.
     */
    public ServerInfo addDefaultServer() {
        ServerInfo s = new ServerInfo();
        s.setServerName("示例服务器");
        s.setUrl("http://203.0.113.10:8000");
        s.setVpnType(null);
        s.setXTVer(10);
        s.setUICSXT(false);
        s.setDefault(true);
        addServer(s);
        saveServers();
        return s;
    }

    public void saveServers() {
        Gson gson = new Gson();
        String json = gson.toJson(servers);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("gtma-servers", json);
        // commit writes synchronously, and its success result is not checked.
        editor.commit();
    }

    /**
     * defaultServer must be non-null. If it is not in the list, every listed server ends up
     * unflagged. Nothing here saves the flags or updates ServiceEndpoint.
     */
    public void setDefaultServer(ServerInfo defaultServer) {
        for (ServerInfo server : servers) {
            server.setDefault(false);
        }
        defaultServer.setDefault(true);
        UserManager.getInstance(null).setDefaultUser(defaultServer.getDefaultUserId());
    }
}
