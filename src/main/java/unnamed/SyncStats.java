/*
 * Mutable counters and timestamps describing sync state, including a retry count and a retry
 * limit.
 */
package unnamed;

public final class SyncStats {
    public int count;
    public long lastAccessTime;
    public long lastUpdateTime;
    public boolean isComplete;
    public long lastSyncTime;
    public long expiryTime;
    public int retryCount;
    public int maxRetries;
}
