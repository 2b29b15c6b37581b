/*
 * Mutable record of a start time, an end time, a URL and a title.
 */
package unnamed;

public final class RecordInfo {
    public long startTime;
    public long endTime;
    public String url;
    public String title;
}
