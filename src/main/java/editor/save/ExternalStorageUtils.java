/*
 * Routes file checks, writes and deletes through a Storage Access Framework tree when a path lies
 * under one of the extra storage roots, and leaves other paths to plain java.io. The roots are
 * FileUtils.getStoragePaths minus its first entry, cached in a static list. The granted tree is
 * kept only as an id in TreeIdStore. showGrantDialog opens the system tree picker,
 * saveTreeUriFromIntent stores the id from a returned tree URI, and getDocumentFile rebuilds the
 * tree URI from that id and walks down it to the target.
 */
package editor.save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import common.FileUtils;
import common.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExternalStorageUtils {
    /**
     * Filled once by getStorageRoots and never cleared, so roots that appear later in the process
     * are not seen by any check.
     */
    private static final List storageRoots = new ArrayList();

    /**
     * True only when the path is non-empty, lies under a storage root and no tree id is saved yet;
     * once an id is stored this returns false for every path.
     */
    public static boolean canAccessPath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (!isInStorageRoot(context, new File(filePath)) || !TextUtils.isEmpty(getSavedTreeUri())) {
            return false;
        }
        return true;
    }

    /**
     * getDocumentFile creates missing folders, and the file itself unless it is an existing
     * directory, before writability is read; a file outside every root gives false without
     * touching the tree.
     */
    public static boolean canWriteFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        boolean writable = false;
        if (isInStorageRoot(context, file)) {
            DocumentFile documentFile = getDocumentFile(context, file, file.isDirectory());
            if (documentFile != null && documentFile.canWrite()) {
                writable = true;
            }
        }
        return writable;
    }

    /**
     * A path outside the roots, or a document that can't be written, is left alone, and the
     * outcome is not reported.
     */
    public static void deleteFile(Context context, File file) {
        if (file == null) {
            return;
        }
        if (isInStorageRoot(context, file)) {
            DocumentFile documentFile = getDocumentFile(context, file, file.isDirectory());
            if (documentFile != null && documentFile.canWrite()) {
                documentFile.delete();
            }
        }
    }

    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        if (Build.VERSION.SDK_INT <= 19) {
            return DocumentFile.fromFile(file);
        }
        String storageRoot = getStorageRoot(context, file);
        if (storageRoot == null) {
            return null;
        }
        String relativePath;
        boolean isRoot;
        try {
            String canonicalPath = file.getCanonicalPath();
            if (!storageRoot.equals(canonicalPath)) {
                // The root and the separator after it are cut off, e.g. root /storage/X1 and file
                // /storage/X1/DCIM/a.jpg give "DCIM/a.jpg".
                relativePath = canonicalPath.substring(storageRoot.length() + 1);
                isRoot = false;
            } else {
                relativePath = null;
                isRoot = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            relativePath = null;
            isRoot = true;
        }
        String treeId = getSavedTreeUri();
        Uri treeUri;
        // With no saved id there is no tree URI and the method returns null.
        if (treeId != null) {
            treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + treeId);
        } else {
            treeUri = null;
        }
        if (treeUri == null) {
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        if (documentFile == null) {
            return null;
        }
        // The root document is returned without the writability check that the walk below needs.
        if (isRoot) {
            return documentFile;
        }
        if (!documentFile.canWrite()) {
            return null;
        }
        // Walk down the granted tree, creating missing folders and the final file
        String[] parts = relativePath.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (documentFile == null) {
                return null;
            }
            DocumentFile child = documentFile.findFile(parts[i]);
            if (child == null) {
                // Only a missing last segment of a non-directory request becomes a file, created
                // with MIME type "image"; every other missing segment becomes a folder, and an
                // existing child is reused whatever its type. A failed create leaves null, which
                // the next pass or the return hands back.
                if (i >= parts.length - 1 && !isDirectory) {
                    documentFile = documentFile.createFile("image", parts[i]);
                } else {
                    documentFile = documentFile.createDirectory(parts[i]);
                }
            } else {
                documentFile = child;
            }
        }
        return documentFile;
    }

    private static String getSavedTreeUri() {
        return TreeIdStore.getInstance().getTreeId();
    }

    /**
     * Returns the first cached root that prefixes the canonical path, or null when none matches or
     * the path can't be resolved.
     */
    public static String getStorageRoot(Context context, File file) {
        List storageRoots2 = getStorageRoots(context);
        try {
            Iterator it = storageRoots2.iterator();
            while (it.hasNext()) {
                String root = (String) it.next();
                if (file.getCanonicalPath().startsWith(root)) {
                    return root;
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List getStorageRoots(Context context) {
        List list = storageRoots;
        if (list.size() > 0) {
            return list;
        }
        List paths = FileUtils.getStoragePaths(context);
        for (int i = 0; i < paths.size(); i++) {
            // Index 0 is skipped; only the later storage paths count as roots.
            if (i > 0) {
                list.add((String) paths.get(i));
            }
        }
        // With no extra paths, a fixed root is added so the list is never empty and the size check
        // above keeps later calls from querying again.
        if (list.isEmpty()) {
            list.add("/storage/sdcard1");
        }
        return list;
    }

    public static OutputStream openOutputStream2(Context context, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            if (isInStorageRoot(context, file)) {
                DocumentFile documentFile = getDocumentFile(context, file, false);
                if (documentFile == null || !documentFile.canWrite()) {
                    return null;
                }
                OutputStream openOutputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                return openOutputStream;
            }
            fileOutputStream = new FileOutputStream(file);
            return fileOutputStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Still null here, because both the constructor and openOutputStream throw before any
            // assignment, so a failed open returns null.
            return fileOutputStream;
        }
    }

    /**
     * Does nothing below API 21. Grant dismisses the dialog and starts the tree picker; skip shows
     * a toast and dismisses.
     */
    public static void showGrantDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            View inflate = activity.getLayoutInflater().inflate(LayoutRes.grantDialog, null);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(inflate).show();
            TextView textView = (TextView) inflate.findViewById(ResourceIds2.grantButton);
            textView.setTextColor(ContextCompat.getColor(activity, ColorIds.dialogButtonText));
            textView.setOnClickListener(view -> onGrantClick(dialog, activity, view));
            TextView textView2 = (TextView) inflate.findViewById(ResourceIds2.skipButton);
            textView2.setTextColor(ContextCompat.getColor(activity, ColorIds.dialogButtonText));
            textView2.setOnClickListener(view -> onSkipClick(activity, dialog, view));
        }
    }

    public static boolean isInStorageRoot(Context context, File file) {
        List storageRoots2 = getStorageRoots(context);
        try {
            Iterator it = storageRoots2.iterator();
            while (it.hasNext()) {
                if (file.getCanonicalPath().startsWith((String) it.next())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void onGrantClick(AlertDialog dialog, Activity activity, View view) {
        dialog.dismiss();
        // The picked tree comes back to the activity's onActivityResult under request code 8000.
        activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 8000);
    }

    private static void onSkipClick(Activity activity, AlertDialog dialog, View view) {
        ToastUtil.show(activity, ResourceIds3.grantSkippedMessage);
        dialog.dismiss();
    }

    public static void saveTreeUriFromIntent(Uri uri) {
        if (uri != null) {
            String uri2 = uri.toString();
            if (!TextUtils.isEmpty(uri2) && uri2.contains("content://com.android.externalstorage.documents/tree/")) {
                // Keeps the text from just after the 53-character tree prefix up to and including
                // the first "%3A", e.g. ".../tree/1234-ABCD%3ADCIM" stores "1234-ABCD%3A"; any
                // folder part after it is dropped.
                storeTreeId(uri2.substring(uri2.indexOf("content://com.android.externalstorage.documents/tree/") + 53, uri2.indexOf("%3A") + 3));
            }
        }
    }

    private static void storeTreeId(String treeId) {
        TreeIdStore.getInstance().setTreeId(treeId);
    }
}
