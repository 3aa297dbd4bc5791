/*
 * Unpacks zip archives by writing into a sibling folder named destDir + ".unzip", deleting the old
 * destination and renaming the sibling into its place. unzip is synchronized on the class, so all
 * unpacks in the process run one at a time. An ensureUnzipped that finds no folder while another
 * unpack is running waits for it and then unpacks again. unzipAsync runs the same work on the io
 * executor.
 */
package app.file;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.thread.ExecutorPools;
import common.FileUtils;
import common.IoUtils;

/**
 * Unpacks downloaded material zips (frames, templates, image packs) into their unzip folders.
 * A zip is unpacked into a side folder that is renamed into place at the end, so an existing
 * unzip folder always holds a complete archive.
 */
public abstract class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Called on the unpacking thread once unzipAsync has finished, whether or not it succeeded.
     */
    public interface UnzipCallback {
        void onFinished();
    }

    /**
     * Unpacks zipPath into destDir, replacing what destDir held.
     *
     * @return true when the archive was read to its end and moved into place
     */
    public static synchronized boolean unzip(String zipPath, String destDir) {
        if (zipPath == null || destDir == null || !new File(zipPath).isFile()) {
            return false;
        }
        File target = new File(destDir);
        File temp = new File(destDir + ".unzip");
        // Clears a side folder left by an earlier failed or unfinished run.
        FileUtils.delete(temp.getAbsolutePath(), true);
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            // The trailing separator stops a sibling path such as "/a/t.unzipx/f" from passing the
            // prefix test for root "/a/t.unzip/".
            String root = temp.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Entry names may hold subfolders, and archives need not list their folders, so
                // the parent folders are created below.
                File out = new File(temp, entry.getName());
                // Entries that would land outside the folder ("../x") are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                writeEntry(in, out, buffer);
            }
            // Makes sure the folder exists even for an archive with no usable entries, so the
            // rename still has something to move.
            temp.mkdirs();
            // The old folder goes first because rename does not merge into an existing folder;
            // between these steps destDir is briefly absent.
            FileUtils.delete(target.getAbsolutePath(), true);
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // A false rename leaves the side folder in place, and the next run deletes it.
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "unzip " + zipPath + " failed", e);
            FileUtils.delete(temp.getAbsolutePath(), true);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Makes sure the downloaded zip is unpacked: true at once when destDir exists, otherwise
     * unpacks zipPath now and tells whether that worked.
     */
    public static boolean ensureUnzipped(String zipPath, String destDir) {
        if (destDir != null && new File(destDir).exists()) {
            return true;
        }
        return unzip(zipPath, destDir);
    }

    /**
     * Unpacks on the io executor and then calls back from that thread.
     */
    public static void unzipAsync(final String zipPath, final String destDir, final UnzipCallback callback) {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                unzip(zipPath, destDir);
                // The callback fires after failures too and gets no result, so it must check
                // destDir itself.
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    private static void writeEntry(InputStream in, File out, byte[] buffer) throws IOException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            int read;
            // ZipInputStream returns -1 at the end of the current entry, not the end of the
            // archive, so the next getNextEntry continues from there.
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } finally {
            // Only the file stream is closed; the zip stream stays open for the next entry.
            os.close();
        }
    }
}
