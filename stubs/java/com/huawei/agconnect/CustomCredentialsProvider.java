// Stand-in for Huawei AGConnect's CustomCredentialsProvider (not on any registry): an app-supplied token source.
package com.huawei.agconnect;

import com.huawei.agconnect.core.service.auth.Token;

public interface CustomCredentialsProvider {
    task.PendingTask<Token> getTokens(boolean forceRefresh);
}
