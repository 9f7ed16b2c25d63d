/*
 * Unpacks zip archives held in memory into a directory, builds zip files from files and directory
 * trees, and deflates byte arrays behind a length header. An instance works as a cursor:
 * filestream is set to a resettable stream, ready() rewinds it and opens a ZipInputStream, and
 * each getNextEntry call loads one entry's bytes into filedata and returns its name with ".."
 * sequences stripped. unzipPackage drives that cursor and writes each entry whose canonical path
 * lies inside the save directory. The compress overloads recurse through directories, naming
 * entries by their path below the given roots.
 */
package com.baidu.input.common.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipLoader {
    /**
     * Bytes of the entry last loaded by getNextEntry, getNextEntryForTheme or getByName; null
     * after the end of entries, a failed read or clean.
     */
    public byte[] filedata;
    /**
     * Source of the archive; it must support reset() back to its start, as a ByteArrayInputStream
     * does, because ready and getByName rewind it.
     */
    public InputStream filestream;
    /**
     * Null until ready or getByName has opened it; the entry readers dereference it, so one of
     * those must be called first.
     */
    private ZipInputStream zipInputStream;
    private File zipFile;
    
    private final static int BUFFER = 8192;
    private static final String SUFFIX = ".temp"; // 用于临时文件的后缀

    /**
     * 解压缩
     * 
     * @param filePath
     *            压缩包所在路径
     * @param saveDir
     *            解压后保存路径
     * @return 执行结果
     */
    public final static boolean unzipPackage(String filePath, String saveDir) {
        if (filePath == null) {
            return false;
        }

        boolean result = false;
        ZipLoader zip = null;
        // The whole archive is read into memory first; when readFile yields null nothing is
        // extracted and false is returned.
        byte[] data = SysIO.readFile(filePath, false);
        if (data != null) {
            // 尝试建立路径
            if (!saveDir.endsWith("/")) {
                saveDir = saveDir + "/";
            }
            File ff = new File(saveDir);
            if (!ff.exists()) {
                ff.mkdirs(); // 多层目录
            }

            // 释放文件
            zip = new ZipLoader();
            try {
                // A ByteArrayInputStream supports the reset that ready() performs.
                zip.filestream = new ByteArrayInputStream(data);
                if (zip.ready()) {
                    String entryName;
                    String path = saveDir;
                    while (true) {
                        entryName = zip.getNextEntry();
                        if (entryName == null) {
                            // The result becomes true only once every entry has been read and none
                            // of the writes failed.
                            result = true;
                            break;
                        }
                        String fullpath = saveDir + entryName;
                        // Entries whose canonical path falls outside saveDir are skipped, checked
                        // after ".." sequences were already stripped from the name.
                        if (!isInsideDirectory(new File(saveDir), new File(fullpath))) {
                            continue;
                        }
                        // loc is the path up to and including the last slash; for a directory
                        // entry such as "a/b/" that is the full path, so the directory is created
                        // here and then skipped below.
                        int index = fullpath.lastIndexOf("/");
                        String loc = fullpath.substring(0, index + 1);
                        // 如果上个要保存的文件这个目录不同，则先看这个目录是否存在，不存在创建
                        if (!path.equals(loc)) {
                            path = loc;
                            File pathFile = new File(path);
                            if (!pathFile.exists()) {
                                // mkdir creates one level only, so a deeper directory depends on
                                // its parents existing already.
                                pathFile.mkdir(); // 单层目录
                            }
                        }
                        // 判断是否是目录
                        if (new File(fullpath).isDirectory()) {
                            continue;
                        } else if (!SysIO.writeFile(fullpath, zip.filedata)) {
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // Runs after success and failure alike, dropping filedata and the ZipInputStream.
            zip.clean();
        }

        return result;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the appended separator
     * keeps base "/data/out" from also accepting "/data/outside/x". An IOException from
     * canonicalisation propagates; in unzipPackage the outer catch then ends the loop with false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 去除路径中的 两个. 不要加入Zip包
     * 
     * @param src
     *            原始路径
     * @return 返回安全的路径地址
     */
    public final static String zipLoaderRemoveTwoDotsInPath(String src) {
        // Removes ".." rather than resolving it: "a/../b" becomes "a/b", "../x" becomes "/x",
        // "x/.." becomes "x/", and "/.." or ".." alone become empty. Null is returned as is.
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

    /**
     * 压缩文件
     * 
     * @param localpath
     * @param targetpath
     */
    public static void compress(String localpath, String... targetpath) {
        // Any existing file at localpath is deleted and recreated before writing; exceptions are
        // printed, not thrown.
        File localFile = new File(localpath);

        if (localFile.exists()) {
            localFile.delete();
        }

        try {
            if (FileUtils.forceCreateFile(localFile)) {
                compress(localFile, targetpath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩文件
     * 
     * @param localFile
     * @param targetpath
     */
    public static void compress(File localFile, String... targetpath) {
        // The archive is built at localFile's path plus ".temp" and renamed onto localFile
        // afterwards.
        File tempFile = new File(localFile.getPath() + SUFFIX);
        FileOutputStream fos = null;
        CheckedOutputStream csum = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(tempFile);
            csum = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(csum);

            // All targets go into the same archive; a file target is stored under its bare name, a
            // directory under its own name as the top folder.
            for (int i = 0; i < targetpath.length; i++) {
                compress(new File(targetpath[i]), zos, "");
            }

            // Reached only when opening the temporary file raised no IOException; the helpers
            // below catch their own.
            FileUtils.renameFile(tempFile, localFile);
        } catch (IOException e) {
        } finally {
            // Closing zos first writes the archive's central directory and closes the streams it
            // wraps, so the later quiet closes act on already closed streams.
            IOUtils.closeQuietly(zos);
            IOUtils.closeQuietly(csum);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 压缩文件
     * 
     * @param localFile
     * @param targetpath
     *            压缩文件路径
     */
    public static void compress(File localFile, String targetpath) {
        // Writes straight into localFile without a temporary file, and does nothing when
        // targetpath does not exist.
        File targetFile = new File(targetpath);
        if (targetFile.exists()) {
            CheckedOutputStream csum = null;
            ZipOutputStream zos = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(localFile);
                csum = new CheckedOutputStream(fos, new CRC32());
                zos = new ZipOutputStream(csum);
                compress(targetFile, zos, "");
            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(zos);
                IOUtils.closeQuietly(csum);
                IOUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * baseDir is the entry-name prefix: empty for a root target, otherwise ending in "/".
     */
    private static void compress(File targetFile, ZipOutputStream zos, String baseDir) {
        if (targetFile.isDirectory()) {
            compressDirectory(targetFile, zos, baseDir);
        } else {
            compressFile(targetFile, zos, baseDir);
        }
    }

    /**
     * No entry is put for the directory itself, so an empty directory adds nothing. For a root
     * "docs" holding "a.txt" and "sub/b.txt" the entries are "docs/a.txt" and "docs/sub/b.txt". A
     * null listFiles result is treated as an empty directory.
     */
    private static void compressDirectory(File targetFile, ZipOutputStream zos, String baseDir) {
        if (targetFile.exists()) {
            File[] listFiles = targetFile.listFiles();
            for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                compress(listFiles[i], zos, baseDir + targetFile.getName() + "/");
            }
        }
    }

    private static void compressFile(File targetFile, ZipOutputStream zos, String baseDir) {
        if (targetFile.exists()) {
            BufferedInputStream bis = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(targetFile);
                bis = new BufferedInputStream(fis);
                // The entry is left open here; the next putNextEntry call or closing the stream
                // ends it.
                ZipEntry entry = new ZipEntry(baseDir + targetFile.getName());
                zos.putNextEntry(entry);

                int count;
                byte data[] = new byte[8192];
                // An IOException stops copying this file only, and the walk goes on with the next
                // one.
                while ((count = bis.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, count);
                }
            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(bis);
                IOUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * 封包zip文件, zip劳资包起来
     * 
     * @param in
     *            传入要被压缩的byte[]数据
     * @return 返回byte[]数据
     */
    public static byte[] seal(byte[] in) {
        // Output is the uncompressed length as 4 little-endian bytes followed by zlib-format
        // deflate data; e.g. 300 input bytes give the header 0x2C 0x01 0x00 0x00. Returns null if
        // deflation throws.
        int length = in.length;
        byte[] out = null;
        try {
            Deflater dfl = new Deflater();
            dfl.setStrategy(Deflater.DEFAULT_STRATEGY);
            dfl.setInput(in);
            dfl.finish();
            byte[] buff = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(length & 0xFF);
            baos.write(((length >> 8) & 0xFF));
            baos.write(((length >> 16) & 0xFF));
            baos.write(((length >> 24) & 0xFF));
            // Each deflate call fills at most 1024 bytes, so the loop repeats until all input
            // passed to finish has been compressed.
            while (!dfl.finished()) {
                int len = dfl.deflate(buff);
                baos.write(buff, 0, len);
            }
            // end releases the Deflater's native resources.
            dfl.end();
            out = baos.toByteArray();
            baos.close();
        } catch (Exception ee) {
        }
        return out;
    }

    /**
     * Thrown by getNextEntryForTheme when an entry's data cannot be read.
     */
    public static class ZipLoaderException extends IOException {
        private static final long serialVersionUID = 6479699326789445550L;
        public ZipLoaderException() {
            super();
        }

        public ZipLoaderException(String msg) {
            super(msg);
        }
    }

    /**
     * Rewinds filestream to its mark, the start for a ByteArrayInputStream that was never marked,
     * and opens a fresh ZipInputStream. Returns false when filestream is null or reset throws.
     */
    public final boolean ready() {
        if (filestream != null) {
            try {
                filestream.reset();
                zipInputStream = new ZipInputStream(filestream);
                return true;
            } catch (Exception ee) {
            }
        }
        return false;
    }

    /**
     * 清理资源
     */
    public final void clean() {
        // filestream is kept, so ready() can rewind and read the archive again.
        zipInputStream = null;
        this.filedata = null;
    }

    /**
     * 获取下一个文件的名称
     * 
     * @return 文件名为xxx.xxx..…到流的结尾返回null
     * @throws IOException 
     */
    public final String getNextEntryName() throws IOException {
        // Advances past the next entry without loading its data, leaving filedata as it was.
        ZipEntry ent;
        if ((ent = this.zipInputStream.getNextEntry()) != null) {
            return zipLoaderRemoveTwoDotsInPath(ent.getName());
        }
        return null;
    }

    /**
     * 读取下一个entry
     * 
     * @return 文件名为xxx.xxx， 读完返回null 文件同filedata存储
     * @throws IOException
     */
    public final String getNextEntry() throws IOException {
        ZipEntry ent;
        // At the end of entries filedata is cleared so it does not keep the previous entry's
        // bytes.
        if ((ent = this.zipInputStream.getNextEntry()) == null) {
            filedata = null;
            return null;
        }

        // The entry's data is read before closeEntry, which would skip anything left unread.
        loadFile();
        this.zipInputStream.closeEntry();
        return zipLoaderRemoveTwoDotsInPath(ent.getName());
    }

    /**
     * Like getNextEntry, but a failed or zero-length read throws ZipLoaderException instead of
     * only leaving filedata null.
     */
    public final String getNextEntryForTheme() throws IOException, ZipLoaderException {
        ZipEntry ent;
        if ((ent = this.zipInputStream.getNextEntry()) == null) {
            filedata = null;
            return null;
        }
        if (!loadFileForTheme()) {
            throw new ZipLoaderException("Zip File Error");
        }
        this.zipInputStream.closeEntry();
        return zipLoaderRemoveTwoDotsInPath(ent.getName());
    }

    /**
     * Rewinds and scans from the first entry, comparing each stripped name lower-cased in
     * Locale.US with name exactly, so name must already be lower case to match. When nothing
     * matches, or an exception is swallowed before loading, filedata keeps its previous value.
     */
    public final void getByName(String name) {
        if (filestream == null) {
            filedata = null;
            return;
        }

        try {
            filestream.reset();
            zipInputStream = new ZipInputStream(filestream);

            ZipEntry ent;
            for (; (ent = this.zipInputStream.getNextEntry()) != null;) {
                if (zipLoaderRemoveTwoDotsInPath(ent.getName()).toLowerCase(Locale.US).equals(name)) {
                    break;
                }
            }
            if (ent != null) {
                loadFile();
                this.zipInputStream.closeEntry();
            }
        } catch (Exception ee) {
        }
    }

    //
    // SECT: Private
    //
    private void loadFile() {
        // Reads the current entry to its end into memory; a read failure sets filedata to null.
        int length;
        byte[] buffer = new byte[4096];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while ((length = this.zipInputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            filedata = baos.toByteArray();
            baos.close();
        } catch (Exception ee) {
            filedata = null;
        }
    }

    /**
     * Same read as loadFile, but a read returning 0 bytes also counts as failure, reported through
     * the return value.
     */
    private boolean loadFileForTheme() {
        int length;
        byte[] buffer = new byte[4096];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while ((length = this.zipInputStream.read(buffer)) != -1) {
                if (length == 0) {
                    filedata = null;
                    return false;
                }
                baos.write(buffer, 0, length);
            }
            filedata = baos.toByteArray();
            baos.close();
        } catch (Exception ee) {
            filedata = null;
            return false;
        }

        return true;
    }
}
