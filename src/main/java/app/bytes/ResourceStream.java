/*
 * A Closeable whose close declares no checked exception.
 */
package app.bytes;

import java.io.Closeable;

public interface ResourceStream extends Closeable {
    @Override void close();
}
