/*
 * Process-wide singleton holding one shared, untyped HashMap that callers read and write directly.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

public final class ValueRegistry {
    public static final ValueRegistry INSTANCE = new ValueRegistry();
    public final HashMap entries = new HashMap();
}
