// Stand-in for Huawei AGConnect's AGConnectInstance (not on any registry): the instance services are built for.
package com.huawei.agconnect;

import android.content.Context;

public abstract class AGConnectInstance {
    public abstract Context getContext();
}
