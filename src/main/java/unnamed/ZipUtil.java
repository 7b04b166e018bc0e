/*
 * Extracts a zip archive into a directory, creating folders as needed. unzip streams the entries
 * one by one and resolves each name through resolveEntry, which rejects any path that lands
 * outside the destination. It then copies the entry's bytes to that file. It returns true only if
 * the archive opened and closed and no entry failed; a failed entry is skipped and later entries
 * are still tried.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static void ensureDirectory(String path) {
        makeDirectory(path, "");
    }

    public static boolean unzip(File zipFile, File targetDirectory) {
        return unzip(zipFile.getPath(), targetDirectory.getPath());
    }

    public static boolean unzip(String zipFilePath, String destDirectory) {
        int counter = StringUtils.counter;
        try {
            // If the archive cannot be opened or closed, the method returns false.
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));

            ensureDirectory(destDirectory);

            // False once an entry could not be written.
            boolean complete = true;
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                try {
                    // The name is resolved before the directory check, so a directory name that
                    // escapes the destination also fails its entry.
                    File target = resolveEntry(destDirectory, entry.getName());
                    if (entry.isDirectory()) {
                        makeDirectory(destDirectory, entry.getName());
                        // When the counter is 0, a directory entry ends here. Otherwise it falls
                        // through to the file copy.
                        if (counter == 0) {
                            continue;
                        }
                    }
                    // A file may come without an entry for its folder.
                    ensureDirectory(target.getParent());
                    FileOutputStream fos = new FileOutputStream(target);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    byte[] buffer = new byte[16384];
                    int bytesRead;
                    // zipIn.read returns -1 at the end of the current entry, not of the archive,
                    // so each file receives only its own bytes.
                    while ((bytesRead = zipIn.read(buffer)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    bos.close();
                    zipIn.closeEntry();
                    fos.close();
                } catch (Throwable t) {
                    // One bad entry marks the result false, but extraction carries on with the
                    // next entry.
                    complete = false;
                }
            }

            zipIn.close();
            return complete;
        } catch (Throwable e) {
        }
        return false;
    }

    private static File resolveEntry(String destDirectory, String name) throws IOException {
        // Canonical paths resolve ".." and links, so a name like ../x lands outside the base and
        // is caught.
        File base = new File(destDirectory, "").getCanonicalFile();
        File target = new File(destDirectory, name).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as /data/out2 from passing as inside
        // /data/out.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // An entry that resolves to the base directory itself is allowed.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target directory: " + name);
        }
        return target;
    }

    private static void makeDirectory(String dir, String dirs) {
        try {
            File f = new File(dir, dirs);
            // The result of mkdirs is ignored. A failure shows up later, when a file inside the
            // directory cannot be opened.
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        } catch (Throwable t) {
        }
    }
}
