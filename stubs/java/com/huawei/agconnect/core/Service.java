// Stand-in for Huawei AGConnect's core.Service (not on any registry): one registry entry, an interface and its implementing type.
package com.huawei.agconnect.core;

public final class Service {
    private final Class<?> interfaceClass;
    private final Class<?> type;
    private final boolean singleton;

    public Service(Class<?> interfaceClass, Class<?> type, boolean singleton) {
        this.interfaceClass = interfaceClass;
        this.type = type;
        this.singleton = singleton;
    }

    public Class<?> getInterface() {
        return interfaceClass;
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isSingleton() {
        return singleton;
    }
}
