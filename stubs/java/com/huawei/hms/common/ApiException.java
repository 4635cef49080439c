// Stand-in for Huawei HMS's ApiException (not on any registry).
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
