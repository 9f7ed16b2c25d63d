/*
 * Gathers stream, reader and file helpers. readBytes, readAllBytes and readLines drive
 * readBytesInto or readLinesInto, which skip a leading offset, hand each chunk or line to a
 * callback and close the source when they finish; the Fully callbacks collect the results, and
 * IOCopyBytesCallback forwards bytes to an output stream. writeBytes, writeChars, copyBytes and
 * copyToFile flush and close the output they are given, so callers cannot reuse it afterwards. The
 * AutoClose wrappers delegate to an inner stream, reader or writer. They close it when an
 * IOException surfaces, when a read reaches end of input, or at finalization, and an open flag
 * guards each close.
 */
package com.baidu.input.common.utils;

import com.baidu.input.devtool.log.BDLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.Deflater;

public class IOUtils {
    /**
     * Holds no state; create() just returns a new instance, and LineIterator, AutoCloseInputStream
     * and AutoCloseWriter each keep one in a final field.
     */
    static final class CloseTracker {
        private CloseTracker() {
        }

        public static CloseTracker create() {
            return new CloseTracker();
        }
    }

    /**
     * Passing in to super makes the wrapped reader itself the lock, so every synchronized block
     * here serializes with other code locking on that reader; a null in fails in the Reader
     * constructor with NullPointerException.
     */
    public static class AutoCloseReader extends Reader {
        /**
         * Set at construction and cleared by close(); volatile so other threads, including the one
         * running finalize(), see the current value.
         */
        private volatile boolean open;

        private Reader in;

        public AutoCloseReader(Reader in) {
            super(in);
            this.in = in;
            this.open = true;
        }

        @Override
        public void close() throws IOException {
            // The open flag makes repeated close() calls, including those after an automatic
            // close, skip the inner close.
            synchronized (lock) {
                if (open) {
                    in.close();
                    open = false;
                }
            }
        }

        @Override
        public void mark(int readLimit) throws IOException {
            try {
                synchronized (lock) {
                    // When the inner reader has no mark support, the call is silently ignored, and
                    // any later reset() is left to the inner reader to reject.
                    if (in.markSupported()) {
                        in.mark(readLimit);
                    }
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public boolean markSupported() {
            synchronized (lock) {
                return in.markSupported();
            }
        }

        @Override
        public int read() throws IOException {
            try {
                synchronized (lock) {
                    int b = in.read();
                    // End of input closes the inner reader at once, so a fully read stream
                    // releases its resource without an explicit close; -1 is still returned to the
                    // caller.
                    if (b == -1) {
                        close();
                    }
                    return b;
                }
            } catch (IOException e) {
                // Closes and rethrows the original exception; if close() itself throws, that
                // exception replaces the original one.
                close();
                throw e;
            }
        }

        @Override
        public int read(char[] cs, int off, int len) throws IOException {
            try {
                synchronized (lock) {
                    int size = in.read(cs, off, len);
                    if (size == -1) {
                        close();
                    }
                    return size;
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public int read(CharBuffer charBuffer) throws IOException {
            try {
                synchronized (lock) {
                    int size = in.read(charBuffer);
                    if (size == -1) {
                        close();
                    }
                    return size;
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public boolean ready() throws IOException {
            try {
                synchronized (lock) {
                    return in.ready();
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void reset() throws IOException {
            try {
                synchronized (lock) {
                    in.reset();
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public long skip(long n) throws IOException {
            try {
                synchronized (lock) {
                    return in.skip(n);
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        /**
         * Closes the inner reader when the collector finalizes the wrapper, and super.finalize()
         * still runs if close throws.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                close();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Iterator for reading a Reader line by line.
     * <p>
     * 循环遍历的方式读取IO的每一行数据
     * </p><p>
     * 调用 {@link #close()} 会关闭底层的 {@link Reader} 并结束遍历；
     * 对象被回收时 finalize() 也会关闭它。
     * </p>
     */
    public static class LineIterator implements Iterator<String> {
        private final CloseTracker closeTracker = CloseTracker.create();
        /** The reader to read from. */
        private final BufferedReader reader;
        /** The current line, or {@code null} if end of file. */
        private String nextLine;
        /** A flag indicating if the iterator has been fully read. */
        private boolean finished = false;
        /** A flag indicating if the iterator has encountered an exception. */
        private boolean failed = false;
        /** A flag indicating if the underlying reader is still open. */
        private boolean open;

        /**
         * 构造函数
         *
         * @param reader the {@link Reader} to read from, not null
         * @throws IllegalArgumentException if the reader is null
         */
        public LineIterator(final Reader reader) throws IllegalArgumentException {
            if (reader == null) {
                throw new IllegalArgumentException("Reader must not be null");
            }
            // An existing BufferedReader is reused as is, otherwise it is wrapped with an
            // 8192-char buffer; either way closing this.reader also closes the caller's reader.
            this.reader = toBufferedReader(reader);
            this.open = true;
        }

        /**
         * Indicates whether the {@link Reader} has more lines.
         * <br>
         *  一直循环到最后一行
         *
         * @return {@code true} if the {@link Reader} has more lines
         */
        @Override
        public boolean hasNext() {
            // nextLine is a one-line lookahead: while it is set, repeated hasNext() calls return
            // true without reading, and next() clears it.
            if (this.nextLine == null) {
                if (this.finished) {
                    return false;
                } else {
                    try {
                        // Skips lines that accept() rejects. For example, if a subclass rejects
                        // empty strings and the input is "a", "", "b", the call after "a" is
                        // consumed reads "", drops it and caches "b".
                        while (true) {
                            String line = this.reader.readLine();
                            if (line == null) {
                                this.finished = true;
                                return false;
                            } else if (accept(line)) {
                                this.nextLine = line;
                                return true;
                            }
                        }
                    } catch (IOException ioe) {
                        // A read failure is not thrown. The iterator marks itself failed and
                        // closes the reader, and because close() nulls nextLine, the return below
                        // reports false.
                        failed = true;
                        close();
                    }
                }
            }
            return this.nextLine != null;
        }

        /**
         * Overridable method to validate each line that is returned. This
         * implementation always returns true.
         *
         * @param line the line that is to be validated
         * @return true if valid, false to remove from the iterator
         */
        protected boolean accept(final String line) {
            return true;
        }

        /**
         * Returns the next line in the wrapped {@link Reader}.
         *
         * @return the next line from the input
         * @throws NoSuchElementException  if there is no line to return
         */
        @Override
        public String next() {
            // next() runs hasNext() itself, so callers may call it without checking first; it
            // throws once input is exhausted or closed.
            if (!hasNext()) {
                throw new NoSuchElementException("No more lines");
            }
            final String currentLine = this.nextLine;
            this.nextLine = null;
            return currentLine;
        }

        /**
         * Unsupported.
         *
         * @throws UnsupportedOperationException always
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove unsupported on LineIterator");
        }

        /**
         * Closes the underlying {@link Reader} quietly.
         * This method can safely be called multiple times.
         */
        public void close() {
            // Setting finished keeps later hasNext() calls from reading the closed reader; the
            // open flag makes repeated calls harmless.
            if (this.open) {
                this.finished = true;
                closeQuietly(this.reader);
                this.nextLine = null;
                this.open = false;
            }
        }

        /**
         * Closes the stream when the garbage collector is finalizing the object.
         */
        @Override
        protected void finalize() throws java.lang.Throwable {
            try {
                close();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Reads and discards up to lineHopping lines and returns how many were actually skipped, which
     * is fewer only when input ends first.
     */
    public static int skipLines(final Reader reader, final int lineHopping) throws IOException {
        if (lineHopping < 0) {
            throw new IllegalArgumentException("Skip count must be non-negative"
                    + ", actual: " + lineHopping);
        }
        // A reader that is not already buffered gets wrapped, and the wrapper reads ahead, so
        // characters past the skipped lines may be taken from reader; readLinesInto avoids this by
        // passing its own BufferedReader.
        BufferedReader bufReader = toBufferedReader(reader);
        int lineHopped;
        for (lineHopped = lineHopping;lineHopped > 0;lineHopped--) {
            String line = bufReader.readLine();
            if (line == null) {
                break;
            }
        }

        // Example: lineHopping 5 on a 3-line input reads at counts 5, 4 and 3, hits null at 2 and
        // returns 5 - 2 = 3.
        return lineHopping - lineHopped;
    }

    /**
     * Returns true when path already is, or has just been made, a directory, with missing parents
     * created; null, an existing non-directory or a failed mkdirs give false.
     */
    public static boolean ensureDirectory(final File path) {

        if (path == null) {
            return false;
        }
        if (path.exists()) {
            boolean result = true;
            if (!path.isDirectory()) {
                result = false;
            }
            return result;
        }

        return path.mkdirs();
    }

    /**
     * Returns true only when path ends up as an existing regular file. An existing file counts;
     * null or an existing directory gives false; a missing file is created after its parent
     * directories.
     */
    public static boolean ensureFile(final File path) {

        boolean result = false;

        if (null != path) {
            if (path.exists()) {
                if (!path.isFile()) {
                    // an existing directory is left as it is
                } else {
                    result = true;
                }
            } else {
                /* 确保父目录存在 */
                File parent = path.getParentFile();
                // parent is null for a bare name with no directory part, in which case the file is
                // created relative to the working directory.
                if (parent == null || ensureDirectory(parent)) {
                    try {
                        // createNewFile returns false if the file appeared in the meantime; an
                        // IOException is printed and also leaves the result false.
                        result = path.createNewFile();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Writes contents to path, appending when append is true and replacing otherwise. Returns
     * false when contents is null, path cannot be made a regular file, or the write throws.
     */
    public static boolean writeFile(final File path, final byte[] contents, final boolean append) {

        boolean result = false;
        BufferedOutputStream out = null;

        if (null != contents && ensureFile(path)) {

            try {
                out = new BufferedOutputStream(new FileOutputStream(path, append));
                out.write(contents);
                result = true;
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedOutputStream flushes its buffer to the file; out is still
                // null here when the FileOutputStream constructor threw, which closeQuietly
                // accepts.
                closeQuietly(out);
            }
        }

        return result;
    }

    /**
     * Compresses contents with Deflater behind a four-byte little-endian length of the
     * uncompressed input. Any failure inside the try yields null, while a null contents throws
     * NullPointerException at the length read before the try.
     */
    public static byte[] seal(byte[] contents) {

        int srcLength = contents.length;
        Deflater compressor;
        byte[] data;

        try {
            compressor = new Deflater();
            compressor.setStrategy(Deflater.DEFAULT_STRATEGY);
            compressor.setInput(contents);
            compressor.finish();

            byte[] bf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Example: a 300-byte input (0x12C) gives the header bytes 0x2C, 0x01, 0x00, 0x00.
            baos.write(srcLength & 0xff);
            baos.write((srcLength>>8) & 0xff);
            baos.write((srcLength>>16) & 0xff);
            baos.write((srcLength>>24) & 0xff);

            // finish() marked the input complete, so deflate() drains the whole output in rounds
            // of up to 1024 bytes until finished() turns true; end() then frees the compressor's
            // native memory.
            while (!compressor.finished()) {
                int byteCount = compressor.deflate(bf);
                baos.write(bf, 0, byteCount);
            }
            compressor.end();

            data = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Closes a {@link Closeable} unconditionally.
     * <p>
     * An {@link IOException} thrown while closing is logged and not rethrown.
     *
     * @param closeable the objects to close, may be null or already closed
     * @return false if closing failed, true otherwise
     */
    public static boolean closeQuietly(Closeable closeable) {

        boolean result = true;

        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                BDLog.i(e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the given reader if it is a {@link BufferedReader}, otherwise
     * creates a BufferedReader from the given reader.
     *
     * @param reader the reader to wrap or return
     * @return the given reader or a new {@link BufferedReader} for the same Reader
     */
    public static BufferedReader toBufferedReader(Reader reader) {
        return (reader instanceof BufferedReader) ? (BufferedReader) reader : new BufferedReader(reader, 8192);
    }

    public static BufferedWriter toBufferedWriter(Writer writer) {
        return (writer instanceof BufferedWriter) ? (BufferedWriter) writer : new BufferedWriter(writer, 8192);
    }

    /**
     * An existing BufferedWriter is returned unchanged, and bufferSize is then ignored.
     */
    public static BufferedWriter toBufferedWriter(Writer writer, int bufferSize) {
        return (writer instanceof BufferedWriter) ? (BufferedWriter) writer : new BufferedWriter(writer, bufferSize);
    }

    /**
     * Writes the slice, or nothing when data is null, then flushes. out is closed on every path,
     * so it cannot be reused, while write and flush failures still reach the caller.
     */
    public static void writeBytes(byte[] data, int off, int length, OutputStream out) throws IOException {
        try {
            if (data != null) {
                out.write(data, off, length);
            }

            out.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Same contract as writeBytes for characters: optional write, flush, then an unconditional
     * close of out.
     */
    public static void writeChars(char[] chars, int offset, int length, Writer out) throws IOException {
        try {
            if (chars != null) {
                out.write(chars, offset, length);
            }

            out.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读流
     * <p>读完后会 close 流
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // Integer.MAX_VALUE as the length means read to end of stream, with no skip and 8192-byte
        // chunks.
        return readBytes(in, 0, Integer.MAX_VALUE, 8192);
    }

    /**
     * 读流
     * <p>读完后会 close 流
     */
    public static byte[] readBytes(InputStream in, final int skip, final int length, final int bufferSize) throws IOException {
        // Gathers the chunks delivered by readBytesInto into one array; skip and length are passed
        // on as its offset and length.
        final IOReadBytesFullyCallback callback = new IOReadBytesFullyCallback();
        try {
            readBytesInto(in, callback, skip, length, bufferSize);
        } catch (Throwable e) {
            // release the collected buffer before rethrowing
            callback.toByteArray();
            throw e;
        }
        return callback.toByteArray();
    }

    /**
     * Skips offset bytes, then reads until length bytes or end of stream, handing each chunk to
     * callback, and returns the number of bytes passed on. in is closed on every path, including a
     * null callback and a non-positive length.
     */
    public static int readBytesInto(InputStream in, final IOReadBytesCallback callback, final int offset, final int length, final int bufferSize) throws IOException {
        int total = 0;

        if (in == null) {
            closeQuietly(in);
            return total;
        }

        if (callback == null) {
            closeQuietly(in);
            return total;
        }

        if (length <= 0) {
            closeQuietly(in);
            return total;
        }

        try {
            // A single skip() call must cover the whole offset; a short skip returns 0 without
            // reading, and finally still closes in.
            if (offset > 0) {
                long skipped = in.skip(offset);
                if (skipped != offset) {
                    return total;
                }
            }

            // A negative bufferSize fails here with NegativeArraySizeException.
            byte[] buf = new byte[bufferSize];
            int bufSize;
            // length is positive at this point, so the first request asks for no more than length
            // bytes.
            if (length > 0 && length < bufferSize) {
                bufSize = length;
            } else {
                bufSize = bufferSize;
            }
            int count;
            while (total < length && (count = in.read(buf, 0, bufSize)) != -1) {
                callback.handleBytes(buf, 0, count);
                total += count;
                // Example: length 10000 and bufferSize 8192 first request 8192 bytes; if all
                // arrive, the next request is min(1808, 8192) = 1808, so total can never pass
                // length.
                bufSize = Math.min(length - total, bufferSize);
            }

        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(in);
        }

        return total;
    }

    /**
     * 读逐行数据流
     * <p>读完后会 close 流
     */
    public static List<String> readLines(Reader reader, final int skip, final int length) throws IOException {
        // Returns the lines read after skipping skip lines, at most length of them; readLinesInto
        // closes the reader.
        final IOReadLinesFullyCallback callback = new IOReadLinesFullyCallback();
        readLinesInto(reader, callback, skip, length);
        return callback.getLines();
    }

    /**
     * 逐行读数据流
     */
    public static int readLinesInto(Reader reader, IOReadLinesCallback callback, final int offset, final int length) throws IOException {
        // A length of zero or less reads no lines, and the reader is closed in every case,
        // including a null callback.
        int total = 0;

        if (callback == null) {
            closeQuietly(reader);
            return total;
        }

        try {
            // One BufferedReader serves both skipping and reading, so lines buffered during the
            // skip are not lost.
            BufferedReader bufReader = toBufferedReader(reader);
            if (offset > 0) {
                final int skiped = skipLines(bufReader, offset);
                // If input ends before offset lines are skipped, the method returns 0 and hands no
                // line to the callback.
                if (skiped != offset) {
                    return total;
                }
            }

            String line;

            while (total < length && (line = bufReader.readLine()) != null) {
                callback.handleLine(line);
                total++;
            }

        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(reader);
        }

        return total;
    }

    /**
     * 流转换
     */
    public static int copyBytes(final InputStream in, final OutputStream out, final int offset, final int length, final int bufferSize) throws IOException {
        // A null out returns 0 before anything else and leaves in as it is. Otherwise
        // readBytesInto closes in, and this method flushes and closes out.
        int total = 0;
        if (out == null) {
            return total;
        }
        try {
            total = readBytesInto(in, new IOCopyBytesCallback(out), offset, length, bufferSize);
            out.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(out);
        }
        return total;
    }

    /**
     * 读普通流一次，写入文件
     * <p> 会主动 close 输入流和写入流
     *
     * @param in 输入流
     * @param file  写入文件
     * @return 读入的字节数
     * @throws IOException
     */
    public static int copyToFile(InputStream in, File file) throws IOException {
        int total = 0;
        int bytesRead = 0;
        FileOutputStream out = null;
        try {
            // available() serves as the emptiness test, so a stream that reports 0 bytes writes
            // nothing and returns 0; finally still closes it.
            if (in == null || in.available() <= 0) {
                return total;
            }
            if (file == null) {
                return total;
            }
            // An existing file is deleted before writing; if deletion fails, the method returns 0
            // and leaves the file as it was.
            if (file.exists()) {
                boolean result = file.delete();
                if (!result) {
                    return total;
                }
            }

            out = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            while ((bytesRead = in.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
                total += bytesRead;
            }

            out.flush();

            // These explicit closes let close failures reach the caller. The closeQuietly calls in
            // finally cover early returns and exceptions, and closing an already closed Closeable
            // has no effect.
            in.close();
            out.close();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        return total;
    }

    /**
     * 收集读到的每一行
     */
    static final class IOReadLinesFullyCallback implements IOReadLinesCallback {
        private List<String> mList = new ArrayList<String>();

        private IOReadLinesFullyCallback() {
        }

        @Override
        public void handleLine(String line) throws IOException {
            mList.add(line);
        }

        /**
         * Returns the live list rather than a copy, so later handleLine calls show up in it.
         */
        public List<String> getLines() {
            return mList;
        }
    }

    /**
     * 收集读到的全部字节
     */
    static final class IOReadBytesFullyCallback implements IOReadBytesCallback {
        private ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        private IOReadBytesFullyCallback() {
        }

        @Override
        public void handleBytes(byte[] data, int off, int length) throws IOException {
            mOut.write(data, off, length);
        }

        /**
         * Closing a ByteArrayOutputStream has no effect, so toByteArray can be called again and
         * returns the same bytes.
         */
        public byte[] toByteArray() throws IOException {
            try {
                mOut.flush();
                return mOut.toByteArray();
            } catch (IOException ex) {
                throw ex;
            } finally {
                closeQuietly(mOut);
            }
        }
    }

    /**
     * 处理逐行写入分发
     */
    static final class IOCopyLinesCallback implements IOReadLinesCallback {
        private BufferedWriter writer;

        @Override
        public void handleLine(String line) throws IOException {
            // newLine() writes the platform line separator, so the output line endings may differ
            // from the input's.
            writer.write(line);
            writer.newLine();
        }
    }

    /**
     * 把读到的字节写入输出流
     */
    static final class IOCopyBytesCallback implements IOReadBytesCallback {
        private OutputStream out;

        /**
         * Rejects a null out at construction, so the error appears before any chunk is read.
         */
        private IOCopyBytesCallback(final OutputStream out) {
            if (out == null) {
                throw new NullPointerException("Out must not be null");
            }
            this.out = out;
        }

        @Override
        public void handleBytes(byte[] data, int off, int length) throws IOException {
            out.write(data, off, length);
        }
    }

    /**
     * Receives each line in read order; an IOException thrown here stops readLinesInto, which
     * closes the reader and rethrows.
     */
    public static interface IOReadLinesCallback {
        void handleLine(String line) throws IOException;
    }

    /**
     * data is one buffer reused for every chunk, so an implementation must consume or copy bytes
     * off to off + length before returning.
     */
    public static interface IOReadBytesCallback {
        void handleBytes(byte[] data, int off, int length) throws IOException;
    }

    public static interface IOReadCharsCallback {

    }

    /**
     * Only mark and reset synchronize, on the wrapper itself; there is no null check, so a null in
     * fails at its first use.
     */
    public static class AutoCloseInputStream extends InputStream {
        private final CloseTracker closeTracker = CloseTracker.create();
        private final InputStream in;
        private volatile boolean open;

        public AutoCloseInputStream(InputStream in) {
            this.in = in;
            this.open = true;
        }

        @Override
        public int available() throws IOException {
            try {
                return in.available();
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public synchronized void mark(int readLimit) {
            if (in.markSupported()) {
                in.mark(readLimit);
            }
        }

        @Override
        public boolean markSupported() {
            return in.markSupported();
        }

        @Override
        public int read() throws IOException {
            try {
                int b = in.read();
                // Reaching end of input closes the inner stream right away, and -1 is still
                // returned.
                if (b == -1) {
                    close();
                }
                return b;
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public int read(byte[] buf) throws IOException {
            // Goes through the three-argument read so that end of input and errors close the
            // stream here too.
            return read(buf, 0, buf.length);
        }

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            try {
                int size = in.read(bytes, off, len);
                if (size == -1) {
                    close();
                }
                return size;
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public synchronized void reset() throws IOException {
            try {
                in.reset();
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public long skip(long n) throws IOException {
            try {
                return in.skip(n);
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            // A failing in.close() propagates and leaves open true, so a later close() tries
            // again.
            if (open) {
                in.close();
                open = false;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                close();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Output has no end-of-input case, so the inner stream closes only after an IOException from
     * write or flush, on close(), or at finalization.
     */
    public static class AutoCloseOutputStream extends OutputStream {
        private volatile boolean open;
        private OutputStream out;

        public AutoCloseOutputStream(OutputStream out) {
            this.out = out;
            this.open = true;
        }

        @Override
        public void write(int b) throws IOException {
            try {
                out.write(b);
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            try {
                out.write(bytes, off, len);
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                out.flush();
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            // Flushes before closing; if the flush throws, the finally still closes out and clears
            // open, and the flush exception propagates unless close also throws.
            if (open) {
                try {
                    out.flush();
                } finally {
                    out.close();
                    open = false;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                close();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * As with AutoCloseReader, super(out) makes the wrapped writer the lock. Writer's inherited
     * write(String) and write(char[]) call the ranged overrides below, so they close on failure
     * too.
     */
    public static class AutoCloseWriter extends Writer {

        private final CloseTracker closeTracker = CloseTracker.create();
        private final Writer out;
        private volatile boolean open;

        public AutoCloseWriter(Writer out) {
            super(out);
            this.out = out;
            this.open = true;
        }

        @Override
        public void close() throws IOException {
            // Flushes and then closes under the lock; the open flag makes later calls do nothing
            // once the inner writer closed successfully.
            synchronized (lock) {
                if (open) {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                        open = false;
                    }
                }
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                synchronized (lock) {
                    out.flush();
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void write(char[] chars, int off, int len) throws IOException {
            try {
                synchronized (lock) {
                    out.write(chars, off, len);
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void write(int c) throws IOException {
            try {
                synchronized (lock) {
                    out.write(c);
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        public void write(String s, int off, int len) throws IOException {
            try {
                synchronized (lock) {
                    out.write(s, off, len);
                }
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                close();
            } finally {
                super.finalize();
            }
        }

    }
}
