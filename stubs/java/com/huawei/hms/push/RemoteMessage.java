// Stand-in for Huawei HMS Push's RemoteMessage (not on any registry): a pushed message, read from a Bundle.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle b;

    /** Keys: data, from, to, messageId, messageType, token (strings), sentTime (long). */
    public RemoteMessage(Bundle bundle) {
        b = bundle;
    }

    public String getData() {
        return b.getString("data");
    }

    public String getFrom() {
        return b.getString("from");
    }

    public String getTo() {
        return b.getString("to");
    }

    public String getMessageId() {
        return b.getString("messageId");
    }

    public String getMessageType() {
        return b.getString("messageType");
    }

    public String getToken() {
        return b.getString("token");
    }

    public long getSentTime() {
        return b.getLong("sentTime");
    }
}
