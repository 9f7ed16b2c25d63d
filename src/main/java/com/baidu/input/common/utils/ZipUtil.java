/*
 * Extracts a zip file from disk entry by entry, letting an EntryLocator pick each entry's
 * destination or skip it. extractZip builds a FilterLocator, which creates the output directory,
 * strips ".." sequences from entry names, applies an optional name filter and rejects any target
 * whose canonical path leaves the directory. extractZipEntries then creates missing parent
 * directories and copies each accepted entry. The result counts entries copied with more than zero
 * bytes, is 0 for missing arguments and -1 on a zip or I/O error.
 */
package com.baidu.input.common.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {
    /**
     * Used when no filter is given, so every entry name passes.
     */
    private static final FilenameFilter acceptAllFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return true;
        }
    };

    public static int extractZip(File zipFile, File targetDirectory) {
        return extractZip(zipFile, targetDirectory, null);
    }

    /**
     * A null target directory returns 0 before any directory is created.
     */
    public static int extractZip(File zipFile, File targetDirectory, FilenameFilter filter) {
        if (targetDirectory == null) {
            return 0;
        }

        EntryLocator locator = new FilterLocator(targetDirectory, filter);
        return extractZipEntries(zipFile, locator);
    }

    /**
     * Returns the file an entry is extracted to, or null to skip the entry.
     */
    public interface EntryLocator {
        public File locate(ZipEntry entry);
    }

    static final class FilterLocator implements EntryLocator {
        private File directory;

        private FilenameFilter filter;

        /**
         * The directory is created with its parents; a RuntimeException is thrown if it is still
         * not a directory afterwards.
         */
        public FilterLocator(File directory, FilenameFilter filter) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (directory == null || !directory.isDirectory() && !directory.mkdirs()) {
                throw new RuntimeException("Couldn't create output directory: " + directory);
            }
            this.directory = directory;

            if (filter == null) {
                filter = ZipUtil.acceptAllFilter;
            }
            this.filter = filter;
        }

        /**
         * The filter sees the stripped name relative to directory, e.g. "img/a.png"; a target
         * outside the directory, or an IOException while canonicalising, skips the entry.
         */
        @Override
        public File locate(ZipEntry entry) {
            String name = zipLoaderRemoveTwoDotsInPath(entry.getName());

            if (filter.accept(directory, name)) {
                File target = new File(directory, name);
                try {
                    // The trailing separator keeps a sibling such as "/out2" from matching the
                    // base "/out".
                    String basePath = directory.getCanonicalPath();
                    if (!basePath.endsWith(File.separator)) {
                        basePath = basePath + File.separator;
                    }
                    if (!target.getCanonicalPath().startsWith(basePath)) {
                        return null;
                    }
                } catch (IOException e) {
                    return null;
                }
                return target;
            } else {
                return null;
            }
        }
    }

    /**
     * ZipFile reads the archive's central directory, and entries are visited in its order. Returns
     * 0 when zipFile is not an existing regular file or locator is null.
     */
    public static int extractZipEntries(File zipFile, EntryLocator locator) {
        if (zipFile != null && zipFile.isFile() && locator != null) {
            ZipFile zipFileObject = null;
            try {
                int count = 0;
                zipFileObject = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> e = zipFileObject.entries();
                ZipEntry entry;
                while (e.hasMoreElements()) {
                    entry = e.nextElement();
                    File targetFile = locator.locate(entry);
                    if (targetFile != null) {
                        File parentFile = targetFile.getParentFile();
                        // A target without a parent, or whose parent exists or could be made, is
                        // copied; otherwise the entry is skipped without notice.
                        if (parentFile == null || parentFile.exists() || parentFile.mkdirs()) {
                            int copied = IOUtils.copyToFile(zipFileObject.getInputStream(entry), targetFile);
                            // Only copies reporting more than zero bytes are counted, so an entry
                            // reporting zero bytes adds nothing.
                            if (copied > 0) {
                                count++;
                            }
                        }
                    }
                }
                zipFileObject.close();
                return count;
            } catch (ZipException e) {
                // ZipException extends IOException; both give -1 and discard the count so far.
                return -1;
            } catch (IOException e) {
                return -1;
            } finally {
                // Also runs after the explicit close on success.
                IOUtils.closeQuietly(zipFileObject);
            }
        } else {
            return 0;
        }
    }

    /**
     * 去除路径中的 两个. 不要加入Zip包
     * 
     * @param src 原始路径
     * @return 返回安全的路径地址
     */
    public final static String zipLoaderRemoveTwoDotsInPath(String src) {
        // Same stripping as in ZipLoader: e.g. "../a/../b" first becomes "../a/b", then losing the
        // leading ".." gives "/a/b".
        if (src == null) {
            return src;
        }

        // 处理单独的/..
        if (src.equals("/..")) {
            return "";
        }

        // 处理/../
        while (src.contains("/../")) {
            src = src.replace("/../", "/");
        }

        // 如果以..开头，删去，有可能变成空
        if (src.startsWith("..")) {
            if (src.length() == 2) {
                return "";
            }
            src = src.substring(2);
        }

        // 如果以..结尾，删去
        if (src.endsWith("..")) {
            if (src.length() == 2) {
                return "";
            } else {
                src = src.substring(0, src.length() - 2);
            }
        }

        return src;
    }

}
