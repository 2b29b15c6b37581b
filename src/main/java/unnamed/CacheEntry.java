package unnamed;

import android.os.ParcelFileDescriptor;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * An entry in a cache.
 */
public final class CacheEntry {
    
    /**
     * Expiry time of the entry.
     */
    public long expiresAt;
    
    /**
     * The file descriptor of the entry.
     */
    public ParcelFileDescriptor fileDescriptor;

    /**
     * Offsets keyed by chunk index.
     */
    public final Map<Integer, Long> chunkOffsets = new ArrayMap<>();
}
