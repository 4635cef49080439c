// Stand-in for Huawei AGConnect's OnTokenListener (not on any registry): only its type is used.
package com.huawei.agconnect.core.service.auth;

public interface OnTokenListener {
}
