/*
 * Wraps a stream so that closing it first closes the attached resource and then the wrapped
 * stream; if the resource's close throws, the wrapped stream is not closed.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ResourceClosingInputStream extends FilterInputStream {

    final ResourceCloser resourceCloser;

    ResourceClosingInputStream(InputStream in, ResourceCloser closer) {
        super(in);
        this.resourceCloser = closer;
    }

    @Override
    public final void close() throws IOException {
        this.resourceCloser.close();
        super.close();
    }
}
