/*
 * Resolves app files under the external files folder, dropping to the internal one only when the
 * caller allows it, and moves bytes between streams and those files. read and write both go
 * through the private copy loop. Each closes only the stream it opened itself, in finally, through
 * closeQuietly. renameTo and deleteIfExists work on File objects such as those getFile returns,
 * and getFile never creates the file.
 */
package com.jalteren.sdk.autotelligent.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: on the external media when it is there, else on the internal media when the
 * caller allows it.
 */
public class FileSystem {

    private final Context context;

    public FileSystem(Context context) {
        this.context = context;
    }

    /**
     * Gets a file in the app's folder. The file itself is not created.
     *
     * @param name                    File name.
     * @param tryCreateWhenMissing    Whether to create the folder when it is missing.
     * @param fallbackToInternalMedia Whether to use the internal media when there is no external one.
     * @return The file, or null when there is no storage for it.
     */
    public File getFile(String name, boolean tryCreateWhenMissing, boolean fallbackToInternalMedia) {
        // Null means no external storage can be used right now, and that is the only case that
        // brings in the fallback.
        File folder = context.getExternalFilesDir(null);

        if (folder == null && fallbackToInternalMedia) {
            folder = context.getFilesDir();
        }

        if (folder == null) {
            return null;
        }

        // The File is returned whether or not mkdirs succeeds, so a folder that is still missing
        // shows up only when the file is opened.
        if (tryCreateWhenMissing && !folder.exists()) {
            folder.mkdirs();
        }

        return new File(folder, name);
    }

    /**
     * The whole file is held in memory. The ByteArrayOutputStream needs no close, so only the
     * input stream is closed.
     */
    public byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The caller keeps ownership of in, and only the FileOutputStream opened here is closed. An
     * existing file is overwritten, not appended to.
     */
    public void write(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);

        try {
            copy(in, out);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Renames a file. Nothing happens when the source does not exist.
     *
     * @param override Whether an existing target is replaced; otherwise it fails the rename.
     */
    public void renameTo(File from, File to, boolean override) throws IOException {
        if (!from.exists()) {
            return;
        }

        // Deleting first frees the target name. If that delete fails, the rename below returns
        // false and throws.
        if (override) {
            deleteIfExists(to);
        }

        if (!from.renameTo(to)) {
            throw new IOException("Cannot rename " + from + " to " + to);
        }
    }

    public void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing to do: the stream is done with either way.
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, and closes neither stream. Only count
     * bytes are written, since the last chunk is usually short.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
