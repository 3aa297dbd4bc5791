/*
 * Save target contract: open a stream, then commit to keep or discard output.
 */
package editor.save;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface PhotoOutputTarget {

    void commit(OutputStream outputStream, boolean success);

    OutputStream open() throws FileNotFoundException;
}
