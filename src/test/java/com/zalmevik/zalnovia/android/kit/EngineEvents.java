package com.zalmevik.zalnovia.android.kit;

import static org.junit.Assert.assertTrue;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A listener of the engine (its event handler by default, or another callback interface) that
 * records every callback as its name and arguments, for the tests to wait on. canSubscribe answers
 * true, as the app does for users it shows.
 */
final class EngineEvents {
    private static final long STEP_MS = 20;
    private static final long DEADLINE_S = 20;
    final HiCloudRTCEventHandler handler;
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    final Object listener;

    EngineEvents() {
        this(HiCloudRTCEventHandler.class);
    }

    EngineEvents(Class<?> listenerInterface) {
        listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {listenerInterface}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "canSubscribe":
                            return true;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "EngineEvents";
                        default:
                            Object[] event = new Object[(args == null ? 0 : args.length) + 1];
                            event[0] = method.getName();
                            if (args != null) {
                                System.arraycopy(args, 0, event, 1, args.length);
                            }
                            events.add(event);
                            return null;
                    }
                });
        handler = listener instanceof HiCloudRTCEventHandler ? (HiCloudRTCEventHandler) listener : null;
    }

    /**
     * The next event of this name (earlier ones of other names are skipped), within 20 s.
     * Called on the test's main thread: meanwhile the host clock moves on with real time, so the
     * app's delayed tasks (timers, pings, timeouts) come due as they would on a device.
     */
    Object[] await(String name) throws InterruptedException {
        return await(name, () -> { });
    }

    /** As await(name), running feed (a test's input, such as one frame) before each wait step. */
    Object[] await(String name, Runnable feed) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(DEADLINE_S);
        while (true) {
            feed.run();
            Object[] event = events.poll(STEP_MS, TimeUnit.MILLISECONDS);
            if (event == null) {
                assertTrue("no " + name, System.nanoTime() < end);
                ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            } else if (name.equals(event[0])) {
                return event;
            }
        }
    }
}
