/*
 * Checks for and reads files by name in the app's private files folder. readFile collects the
 * whole file in 4 KB chunks and decodes it as UTF-8. It swallows any IOException, so a missing
 * file and an empty one both return "".
 */
package com.miririx.wstlapp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's own files folder, where DownloadUtil saves them.
 */
public class FileUtil {
    public static boolean isExistFile(Context context, String name) {
        return context.getFileStreamPath(name).exists();
    }

    /** The file's text, "" when it can't be read. */
    public static String readFile(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
