package com.zalmezo.base.util;

import java.util.concurrent.Exchanger;

public class ThreadUtil {

    /**
     * Exchanges an object with another thread through the given exchanger.
     * Interruption is rethrown as a RuntimeException.
     * @param exchanger the exchanger shared with the other thread
     * @param object the object handed to the other thread
     * @param <T> the type of the exchanged objects
     * @return the object received from the other thread
     */
    public static <T> T exchange(Exchanger<T> exchanger, T object) {
        try {
            // Blocks until another thread calls exchange on the same exchanger. Interruption
            // surfaces as an unchecked exception, so callers need no throws clause.
            return exchanger.exchange(object);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
