/*
 * Receives HMS push callbacks and forwards them to the static pushManager. Each received
 * RemoteMessage is copied field by field into a PushMessage before it is delivered. While
 * pushManager is null, messages and tokens are dropped, although a new token is still logged. The
 * remaining callbacks only call the superclass.
 */
package valsazo.android.gtma;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import valsazo.android.gtma.lib.push.IPushManager;
import valsazo.android.gtma.lib.push.PushMessage;
import valsazo.android.gtma.lib.util.GTLog;

public class GTHmsMessageService extends HmsMessageService {

    final String TAG = GTHmsMessageService.class.getSimpleName();
    /**
     * Static, so every instance of the service delivers to whichever manager was assigned most
     * recently.
     */
    public static IPushManager pushManager = null;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (pushManager != null) {
            PushMessage pm = new PushMessage();
            pm.setData(message.getData())
                    .setFrom(message.getFrom())
                    .setTo(message.getTo())
                    .setMessageId(message.getMessageId())
                    .setMessageType(message.getMessageType())
                    .setSentTime(message.getSentTime())
                    .setToken(message.getToken());
            // Managers implementing IPushManager2 get the overload that takes this service as the
            // Context; all others get the single-argument overload.
            if(pushManager instanceof IPushManager.IPushManager2) {
                pushManager.onMessageReceived(this,pm);
            } else {
                pushManager.onMessageReceived(pm);
            }
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is logged before the null check, so it is recorded even when no manager is
        // set.
        GTLog.write(TAG,"Push token:"+token);
        if(pushManager != null) {
            pushManager.onNewToken(token);
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }
}
