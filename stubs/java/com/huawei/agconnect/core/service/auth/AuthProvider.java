// Stand-in for Huawei AGConnect's AuthProvider (not on any registry).
package com.huawei.agconnect.core.service.auth;

public interface AuthProvider {
    task.PendingTask<Token> getTokens();

    task.PendingTask<Token> getTokens(boolean forceRefresh);

    String getUid();

    void addTokenListener(OnTokenListener listener);

    void removeTokenListener(OnTokenListener listener);
}
