/*
 * Bundles a response's header, key-value pairs, sections, records, version and sync stats.
 */
package unnamed;

public final class ResponseData {
    public NamedCode header;
    public KeyValue[] keyValues;
    public Section[] sections;
    public RecordInfo[] records;
    public long version;
    public SyncStats stats;
}
