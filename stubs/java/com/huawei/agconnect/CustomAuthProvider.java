// Stand-in for Huawei AGConnect's CustomAuthProvider (not on any registry): an app-supplied user token source.
package com.huawei.agconnect;

import com.huawei.agconnect.core.service.auth.Token;

public interface CustomAuthProvider {
    task.PendingTask<Token> getTokens(boolean forceRefresh);
}
