/*
 * Resolves service implementations by interface. The constructor indexes the given services by
 * their interface, and the public lookup creates an instance by reflection, caching it when the
 * service is a singleton so that later lookups for that interface return the same object. Creation
 * tries a constructor taking Context and the instance first, then one taking only Context, then
 * the no-argument constructor. An unknown interface, a null type or a reflection failure gives
 * null.
 */
package com.huawei.agconnect.core.a;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class g_2 {
    private Map<Class<?>, Object> b = new HashMap();
    private Map<Class<?>, Service> a = new HashMap();

    g_2(List<Service> serviceList) {
        if (serviceList != null) {
            for (Service service : serviceList) {
                // A later service with the same interface replaces an earlier one.
                this.a.put(service.getInterface(), service);
            }
        }
    }

    public <T> T a(AGConnectInstance instance, Class<?> interfaceClass) {
        Service service = this.a.get(interfaceClass);
        if (service == null) {
            return null;
        }
        if (service.isSingleton()) {
            T result = (T) this.b.get(interfaceClass);
            if (result != null) {
                return result;
            }
        }
        T result2 = (T) a(instance, service);
        // Only non-null singleton results are cached, so a failed creation is tried again on the
        // next lookup.
        if (!(result2 == null || !service.isSingleton())) {
            this.b.put(interfaceClass, result2);
        }
        return result2;
    }

    private Object a(AGConnectInstance instance, Service service) {
        Class clazz = service.getType();
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> constructor = a(clazz, Context.class, AGConnectInstance.class);
            if (constructor != null) {
                return constructor.newInstance(instance.getContext(), instance);
            }
            Constructor<?> constructor2 = a(clazz, Context.class);
            if (constructor2 != null) {
                return constructor2.newInstance(instance.getContext());
            }
            // Needs an accessible no-argument constructor; a failure is logged and gives null.
            return clazz.newInstance();
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.e("ServiceRepository", "Instantiate service exception " + e.getLocalizedMessage());
            return null;
        }
    }

    private static Constructor a(Class clazz, Class... parameterTypes) {
        boolean match = false;
        // Parameter types must match exactly and in order, so a constructor taking a subtype or
        // supertype is not chosen. Example: a search for (Context) skips a (Context, String)
        // constructor because the lengths differ.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == parameterTypes.length) {
                for (int i = 0; i < parameterTypes.length; i++) {
                    match = types[i] == parameterTypes[i];
                    // a single differing parameter rules the constructor out
                    if (!match) {
                        break;
                    }
                }
                if (match) {
                    return constructor;
                }
            }
        }
        return null;
    }
}
