/*
 * Adapts a CustomAuthProvider to AuthProvider. Token requests are passed through, and the
 * no-argument form sends false for forceRefresh. getUid always returns an empty string, and adding
 * or removing a listener has no effect, so listeners get no callbacks from this class.
 */
package com.huawei.agconnect.core.a;

import com.huawei.agconnect.CustomAuthProvider;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.Token;

class c_2 implements AuthProvider {
    final d_2 b;
    final CustomAuthProvider a;

    c_2(d_2 parent, CustomAuthProvider provider) {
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

    @Override // com.huawei.agconnect.core.service.auth.AuthProvider
    public String getUid() {
        return "";
    }

    @Override // com.huawei.agconnect.core.service.auth.AuthProvider
    public void addTokenListener(OnTokenListener listener) {
    }

    @Override // com.huawei.agconnect.core.service.auth.AuthProvider
    public void removeTokenListener(OnTokenListener listener) {
    }
}
