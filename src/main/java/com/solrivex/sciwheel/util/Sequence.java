/*
 * Counts up from 1 across the whole process; incrementAndGet keeps concurrent callers from ever
 * getting the same value, until the int wraps.
 */
package com.solrivex.sciwheel.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids, such as one notification id per upload: a new value on every call, from any
 * thread.
 */
public class Sequence {

    private static final AtomicInteger sValue = new AtomicInteger(0);

    public static int nextValue() {
        return sValue.incrementAndGet();
    }

}
