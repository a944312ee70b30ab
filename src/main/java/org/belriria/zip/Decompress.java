/*
 * Streams a zip archive entry by entry, rebuilding each entry's relative path under the target
 * folder and recording the last file written. The constructor only stores the paths; unzip does
 * the work.
 */
package org.belriria.zip;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a folder.
 */
public class Decompress {

    private final String _zipFile;
    private final String _location;
    /** The last file written: the package to install. */
    public String _LastUnzipPath;

    public Decompress(String zipFile, String location, Activity activity) {
        _zipFile = zipFile;
        _location = location;
    }

    public void unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                // Entry names are relative paths joined onto the target folder, so folders inside
                // the archive are rebuilt.
                File file = new File(_location, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for file entries too, because an archive does not have
                // to list its folders.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // zin.read returns only the current entry's bytes and stops at that entry's
                    // end.
                    for (int n; (n = zin.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
                // Follows the archive's order, so this is the last file entry written; it stays
                // null when there was no file entry or the first one failed.
                _LastUnzipPath = file.getAbsolutePath();
            }
        } catch (IOException e) {
            // Errors are printed and not passed on, so the caller only finds _LastUnzipPath null
            // or pointing at an earlier file.
            e.printStackTrace();
        }
    }
}
