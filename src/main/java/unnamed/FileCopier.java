/*
 * Copies every byte of an input stream into a file at the given path, in 1024-byte chunks through
 * a buffered output stream. The file is created if absent, and an existing file is truncated.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    InputStream input;
    String path;

    public FileCopier(InputStream is, String path) {
        input = is;
        this.path = path;
    }

    public void copyToFile() throws IOException {
        OutputStream output = new BufferedOutputStream(new FileOutputStream(new File(path)));
        try {
            byte[] data = new byte[1024];
            while (true) {
                // read returns -1 at end of stream, which flushes and ends the loop. The input
                // stream is never closed here, so closing it is up to the caller.
                int count = input.read(data);
                if (count >= 0) {
                    output.write(data, 0, count);
                } else {
                    output.flush();
                    return;
                }
            }
        } finally {
            // Closes the file even if a read or write throws.
            output.close();
        }
    }
}
