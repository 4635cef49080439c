// Stand-in for Huawei AGConnect's core.a.d_2 (not on any registry): only its type is used, as the providers' parent.
package com.huawei.agconnect.core.a;

class d_2 {
}
