/*
 * Adapts a CustomCredentialsProvider to the CredentialsProvider interface by passing token
 * requests through to it. The no-argument getTokens asks for tokens without forcing a refresh.
 */
package com.huawei.agconnect.core.a;

import com.huawei.agconnect.CustomCredentialsProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;

class b_2 implements CredentialsProvider {
    final d_2 b;
    final CustomCredentialsProvider a;

    b_2(d_2 parent, CustomCredentialsProvider provider) {
        this.b = parent;
        this.a = provider;
    }

    @Override
    public task.PendingTask<Token> getTokens() {
        return this.a.getTokens(false);
    }

    @Override
    public task.PendingTask<Token> getTokens(boolean forceRefresh) {
        return this.a.getTokens(forceRefresh);
    }
}
