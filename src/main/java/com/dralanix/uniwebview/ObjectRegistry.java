/*
 * Process-wide singleton holding one shared, untyped HashMap that callers read and write directly.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class ObjectRegistry {
    public static final ObjectRegistry INSTANCE = new ObjectRegistry();
    public final HashMap entries = new HashMap();
}
