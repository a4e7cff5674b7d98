/*
 * Keeps a list of memory-trimmable objects so the app can ask all of them to release memory at
 * once through trimAll. Every method is synchronized on the registry, so registering,
 * unregistering and trimming don't interleave.
 */
package vn.galnodex.ntvgo.util;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.LinkedList;
import java.util.List;

public class MemoryTrimRegistry implements MemoryTrimmableRegistry {

    private final List<MemoryTrimmable> trimmables = new LinkedList<>();

    @Override
    public synchronized void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public synchronized void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }

    /**
     * Trims in registration order. An object registered twice is trimmed twice, and one unregister
     * removes only its first entry.
     */
    public synchronized void trimAll(MemoryTrimType memoryTrimType) {
        for (MemoryTrimmable t : trimmables) {
            t.trim(memoryTrimType);
        }
    }

}
