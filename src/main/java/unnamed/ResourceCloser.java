package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * A resource that a wrapping stream releases when the stream itself is closed.
 */
public interface ResourceCloser extends Closeable {
    @Override
    void close() throws IOException;
}
