/*
 * Receives MiPush SDK callbacks. A successful registration passes its first command argument to
 * the static pushManager as the new token. Received messages and arrived notifications become
 * PushMessage objects that hold only content and message id. These are delivered through the
 * Context overload when the manager implements IPushManager2. Command results, clicked
 * notifications and pass-through messages only store values in this instance's fields (alias,
 * topic, accept times, message, user account) and reach no manager.
 */
package valsazo.android.gtma;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import valsazo.android.gtma.lib.push.IPushManager;
import valsazo.android.gtma.lib.push.PushMessage;
import valsazo.android.gtma.lib.util.GTLog;

import java.util.List;

public class GTXiaomiMessageReceiver extends PushMessageReceiver {

    static final String TAG = GTXiaomiMessageReceiver.class.getSimpleName();
    /**
     * Static and shared by every receiver instance; while it is null, messages and new tokens are
     * dropped.
     */
    public static IPushManager pushManager = null;

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;

    @Override
    public void onCommandResult(Context context, com.xiaomi.mipush.sdk.MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short, and missing positions become null instead of
        // throwing; a one-element list gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Every branch acts only on result code 0, and any other code leaves the fields unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // A successful register is only logged here; the token reaches pushManager through
                // onReceiveRegisterResult.
                GTLog.write(TAG, "onCommandResult Push token:" + cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Set and unset both store the first argument, so after an unset mAlias holds the
                // alias just named rather than null.
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Topics follow the same pattern, with subscribe and unsubscribe both storing the
                // named topic.
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The accept-time command carries the start in its first argument and the end in
                // its second.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, com.xiaomi.mipush.sdk.MiPushMessage message) {
        // Arrived notifications are forwarded exactly as received messages are, copying only
        // content and message id.
        if(pushManager != null) {
            PushMessage pm = new PushMessage();
            pm.setData(message.getContent())
                    .setMessageId(message.getMessageId());
            if(pushManager instanceof IPushManager.IPushManager2) {
                pushManager.onMessageReceived(context,pm);
            } else {
                pushManager.onMessageReceived(pm);
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, com.xiaomi.mipush.sdk.MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded; a
        // message with both a topic and an alias updates mTopic and leaves mAlias untouched.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onReceiveMessage(Context context, com.xiaomi.mipush.sdk.MiPushMessage message) {
        // The superclass handles the message first, then it is forwarded.
        super.onReceiveMessage(context, message);
        if(pushManager != null) {
            PushMessage pm = new PushMessage();
            pm.setData(message.getContent())
                    .setMessageId(message.getMessageId());
            if(pushManager instanceof IPushManager.IPushManager2) {
                pushManager.onMessageReceived(context,pm);
            } else {
                pushManager.onMessageReceived(pm);
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, com.xiaomi.mipush.sdk.MiPushMessage message) {
        // Pass-through messages are not forwarded to pushManager; they update the fields the same
        // way a click does.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, com.xiaomi.mipush.sdk.MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only a successful register command triggers onNewToken; the token is the first argument,
        // and it is null if the argument list was empty.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                GTLog.write(TAG, "onReceiveRegisterResult Push token:" + cmdArg1);
                if(pushManager != null) {
                    pushManager.onNewToken(cmdArg1);
                }
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // Delegates permission requests straight to the superclass.
        super.onRequirePermissions(context, permissions);
    }
}
