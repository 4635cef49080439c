// Stand-in for Huawei AGConnect's CredentialsProvider (not on any registry).
package com.huawei.agconnect.core.service.auth;

public interface CredentialsProvider {
    task.PendingTask<Token> getTokens();

    task.PendingTask<Token> getTokens(boolean forceRefresh);
}
