/*
 * Copies a raw resource stream into memory in 4 KB chunks and decodes it as UTF-8 text.
 */
package glutil;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a shader's source text from res/raw.
 */
public class RawShaderReader {

    public static String read(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole byte array at once keeps multi-byte UTF-8 characters intact when
            // they straddle a chunk boundary.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | Resources.NotFoundException e) {
            // A missing resource or a read error becomes an unchecked exception carrying the id,
            // so callers get a failure rather than empty source.
            throw new IllegalStateException("Cannot read shader resource " + rawId, e);
        }
    }
}
