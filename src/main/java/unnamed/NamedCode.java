/*
 * Immutable name and code pair whose offset the constructor always sets to 0.
 */
package unnamed;

public final class NamedCode {
    public final String code;
    public final String name;
    public final long offset;

    public NamedCode(String name, String code) {
        this.name = name;
        this.code = code;
        this.offset = 0L;
    }
}
