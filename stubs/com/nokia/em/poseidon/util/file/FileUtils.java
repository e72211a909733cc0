/*
 * Stand-in for the maker's framework class of the same name: file helpers (zip extraction, deletion, reading).
 */
package com.nokia.em.poseidon.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Extracts a zip archive into a folder.
     */
    public static void extract(File archive, File folder) throws IOException {
        try (InputStream in = Files.newInputStream(archive.toPath()); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path target = folder.toPath().resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target);
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * @return the text of a file
     */
    public static String readFile(String path) throws IOException {
        return Files.readString(Path.of(path));
    }
}
