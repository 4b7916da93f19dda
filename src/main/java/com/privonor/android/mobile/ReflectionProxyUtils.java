/*
 * Builds java.lang.reflect.Proxy instances for interfaces. The kinds are no-op proxies that answer
 * each call with the return type's zero value, listener proxies that route calls by method name to
 * handlers, and a wrapper around a caller's InvocationHandler. In all of them, equals, hashCode
 * and toString from Object are answered by handleObjectMethod. The proxy therefore compares by
 * identity and prints the interface names with its identity hash, instead of reaching the handler.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

public final class ReflectionProxyUtils {
    public static Object newNoOpProxy(@Nullable ClassLoader loader, @NonNull Class<?> iface) {
        return Proxy.newProxyInstance(loader, new Class<?>[]{iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, iface.getName());
            }

            return defaultReturnFor(method);
        });
    }

    /**
     * Same no-op behaviour for several interfaces at once; toString joins their names with an
     * ampersand.
     */
    public static Object newNoOpProxy(@Nullable ClassLoader loader, @NonNull Class<?>... ifaces) {
        return Proxy.newProxyInstance(loader, ifaces, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, joinedInterfaceNames(ifaces));
            }

            return defaultReturnFor(method);
        });
    }

    @FunctionalInterface
    static public interface VoidMethodHandler {
        void handle(Object proxy, Method method, Object[] args) throws Throwable;
    }

    public static Object newVoidListenerProxy(@Nullable ClassLoader loader, @NonNull Class<?> iface,
                                              @NonNull Map<String, VoidMethodHandler> methodMap) {
        return Proxy.newProxyInstance(loader, new Class<?>[]{iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, iface.getName());
            }

            // Lookup is by name only, so overloads sharing a name share one handler. A matched
            // call returns null, and unmatched methods fall back to the zero value.
            final VoidMethodHandler handler = methodMap.get(method.getName());
            if (handler != null) {
                handler.handle(proxy, method, args);
                return null;
            }

            return defaultReturnFor(method);
        });
    }

    public static Object newVoidListenerProxy(@Nullable ClassLoader loader, @NonNull Class<?> iface,
                                              @NonNull String methodName, @NonNull VoidMethodHandler handler) {
        return newVoidListenerProxy(loader, iface, Collections.singletonMap(methodName, handler));
    }

    public static Object newProxy(@Nullable ClassLoader loader, @NonNull Class<?> iface, @NonNull InvocationHandler handler) {
        // Object methods are intercepted here, so the caller's handler only sees the interface's
        // own methods.
        final InvocationHandler safeHandler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, iface.getName());
            }

            return handler.invoke(proxy, method, args);
        };

        return Proxy.newProxyInstance(loader, new Class<?>[]{iface}, safeHandler);
    }

    @Nullable
    public static Object defaultReturnFor(@NonNull Method method) {
        final Class<?> type = method.getReturnType();
        if (type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == char.class) return '\0';

        return null; //< object types
    }

    public static Object handleObjectMethod(Object proxy, Method method, Object[] args, String ifaces) {
        switch (method.getName()) {
            case "equals":
                // A proxy equals only itself; missing arguments compare against null, which gives
                // false.
                final Object other = args != null && args.length > 0 ? args[0] : null;
                return proxy == other;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return ifaces + "@" + Integer.toHexString(System.identityHashCode(proxy));
            default:
                final Object v = defaultReturnFor(method);
                // For any other name, returns a primitive zero, or else an empty string.
                return v != null ? v : "";
        }
    }

    @NonNull
    public static String joinedInterfaceNames(@Nullable Class<?>[] ifaces) {
        if (ifaces == null || ifaces.length == 0) return "java.lang.Object";
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ifaces.length; ++i) {
            if (i > 0) sb.append("&");
            sb.append(ifaces[i].getName());
        }
        return sb.toString();
    }
}
