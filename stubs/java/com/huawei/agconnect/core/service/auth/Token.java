// Stand-in for Huawei AGConnect's Token (not on any registry): only its type is used.
package com.huawei.agconnect.core.service.auth;

public interface Token {
}
