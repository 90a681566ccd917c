package com.zalmevik.conference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records the calls made on listener interfaces; canSubscribe-like boolean questions answer true.
 */
public class Events {
    private final List<Object[]> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "events";
            }
            synchronized (calls) {
                Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                call[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
            }
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? Boolean.TRUE : returns == int.class ? 0 : null;
        });
    }

    /** Arguments of the first recorded call of this name, or null. */
    public Object[] first(String name) {
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
        }
        return null;
    }

    /** Arguments of every recorded call of this name. */
    public List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    found.add(Arrays.copyOfRange(call, 1, call.length));
                }
            }
        }
        return found;
    }

    public boolean has(String name) {
        return first(name) != null;
    }

    /** Waits (running the stand-ins and the main thread) for a call of this name. */
    public Object[] await(String name) {
        ConferenceTestBase.until(() -> has(name));
        return first(name);
    }

    public void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
