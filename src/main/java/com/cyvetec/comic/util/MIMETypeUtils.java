package com.cyvetec.comic.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * MIME type of a file from its extension.
 */
public final class MIMETypeUtils {

    /**
     * "application/vnd.android.package-archive" for .apk, the platform's type for other known
     * extensions, and the wildcard type for the rest.
     */
    public static String getMimeType(String filePath) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (TextUtils.isEmpty(extension) && filePath != null) {
            String name = filePath.substring(filePath.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            extension = dot >= 0 ? name.substring(dot + 1) : "";
        }
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
            type = "apk".equals(extension) ? "application/vnd.android.package-archive"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
