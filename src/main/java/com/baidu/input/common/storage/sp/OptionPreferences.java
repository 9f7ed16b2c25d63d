/*
 * Holds a fixed-length byte block loaded from filePath and reads or writes little-endian boolean,
 * byte, short, int and long fields at caller-chosen byte offsets in it. A ReentrantReadWriteLock
 * guards the array: getters take the read lock, while setters, increments and clear drop this
 * thread's read holds, take the write lock, and restore the read holds before unlocking. apply and
 * commit queue a task on a single-thread executor that writes the whole array back to filePath
 * under the read lock. Callers must keep each offset plus field width within size, or the array
 * access throws ArrayIndexOutOfBoundsException.
 */
package com.baidu.input.common.storage.sp;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import com.baidu.input.common.utils.SysIO;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public final class OptionPreferences implements IPreference {
    /**
     * Has one worker thread, so queued file writes run one at a time in the order apply and commit
     * submit them.
     */
    private final ExecutorService executor;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * True only when the constructor found no usable file; apply and commit set it false, and
     * clear does not set it back.
     */
    private boolean empty;

    private final String filePath;

    /**
     * size is the exact byte length expected; a file of any other length is ignored as a whole
     * rather than read in part.
     */
    public OptionPreferences(String filePath, int size) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        this.filePath = filePath;
        this.size = size;
        executor = Executors.newSingleThreadExecutor();
        byte[] b;
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        // Read holds of this thread are released before taking the write lock and restored afterwards
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // Example: with size 64, a 60-byte file fails the length check, so data becomes 64
            // zero bytes and empty is true.
            b = SysIO.readFile(this.filePath, false);
            if (b != null && b.length == this.size) {
                this.empty = false;
            } else {
                this.empty = true;
                b = new byte[this.size];
            }

            // Assigned inside the write lock; the field is volatile so the executor thread sees
            // the new reference.
            this.data = b;
        } finally {
            // Read holds are taken back while the write lock is still held, which
            // ReentrantReadWriteLock permits; a thread holding a read lock could not acquire the
            // write lock without blocking forever, hence the release before locking.
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    private final String filePath() {
        return this.filePath;
    }


    /**
     * Volatile only publishes the reference; the bytes inside are guarded by lock.
     */
    private volatile byte[] data;

    /**
     * Throws if data was never assigned; after the constructor it always holds size bytes.
     */
    private final byte[] data() {
        byte[] data = this.data;
        if (data == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
        }

        return data;
    }

    private final int size;

    @Override
    public IPreference setBoolean(int index, boolean value) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }
        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            byte[] data = this.data();
            // An out-of-range index throws here, and the finally block still restores the read
            // holds and unlocks.
            data[index] = value ? (byte)1 : (byte)0;
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }
            writeLock.unlock();
        }
        return this;
    }

    @Override
    public IPreference setByte(int index, byte value) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            byte[] data = this.data();
            data[index] = value;
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }
        return this;
    }

    @Override
    public IPreference setShort(int index, short value) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // Little-endian: low byte first
            byte[] data = this.data();
            // Example: setShort(4, 0x1234) puts 0x34 at offset 4 and 0x12 at offset 5.
            data[index + 0] = (byte)value;
            data = this.data();
            data[index + 1] = (byte)(value >> 8);
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }
        return this;
    }

    @Override
    public IPreference setLong(int index, long value) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            byte[] data;
            int offset = 0;
            for(; offset <= 7; ++offset) {
                data = this.data();
                data[index + offset] = (byte)((int)(255L & value));
                value >>= 8;
            }
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }
        return this;
    }

    @Override
    public IPreference setInt(int index, int value) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            byte[] data;
            int offset = 0;
            for(; offset <= 3; ++offset) {
                data = this.data();
                data[index + offset] = (byte)(value & 255);
                value >>= 8;
            }
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }
        return this;
    }

    @Override
    public String getString(int index, String defaultValue) {
        return null;
    }

    @Override
    public IPreference setString(int index, String value) {
        return this;
    }

    @Override
    public IPreference removeAt(int index) {
        return this;
    }

    @Override
    public short getShort(int index, short defaultValue) {
        int result = 0;
        ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            byte[] data = this.data();
            result = data[index + 0] & 0xFF;
            data = this.data();
            result |= (data[index + 1] & 255) << 8;
        } finally {
            readLock.unlock();
        }
        return (short)result;
    }

    @Override
    public byte getByte(int index, byte defaultValue) {
        ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            byte[] data = this.data();

            return data[index];
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public IPreference incrementByte(int index) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            byte[] data = this.data();
            // Stops at 255 instead of wrapping around
            if ((data[index] & 0xFF) < 255) {
                data = this.data();
                ++data[index];
            }
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }

            writeLock.unlock();
        }
        return this;
    }

    @Override
    public IPreference incrementShort(int index) {
        ReentrantReadWriteLock reentrantReadWriteLock = lock;
        ReadLock readLock = reentrantReadWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread = reentrantReadWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = reentrantReadWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            this.setShort(index, (short)(this.getShort(index, (short)0) + 1));
            return this;
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    @Override
    public boolean getBoolean(int index, boolean defaultValue) {
        ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            byte[] data = this.data();

            return data[index] != (byte)0;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int getInt(int index, int defaultValue) {
        ReadLock readLock = lock.readLock();
        readLock.lock();

        int value;
        try {
            int result = 0;
            int i = 0;
            for(; i <= 3; ++i) {
                byte[] data = this.data();
                result += (data[index + i] & 255) << (i << 3);
            }
            value = result;
        } finally {
            readLock.unlock();
        }
        return value;
    }

    @Override
    public long getLong(int index, long defaultValue) {
        ReadLock readLock = lock.readLock();
        readLock.lock();

        long value;
        try {
            long result = 0L;
            int i = 0;
            for(; i <= 7; ++i) {
                byte[] data = this.data();
                result += (255L & data[index + i]) << (i << 3);
            }
            value = result;
        } finally {
            readLock.unlock();
        }

        return value;
    }

    @Override
    public void apply() {
        this.empty = false;
        this.executor.execute((Runnable)(new Runnable() {
            public final void run() {
                    ReadLock readLock = OptionPreferences.this.getLock().readLock();
                    readLock.lock();

                    try {
                        SysIO.writeFile(OptionPreferences.this.filePath(), OptionPreferences.this.data());
                    } finally {
                        readLock.unlock();
                    }
                }
            }));
    }

    @Override
    public boolean commit() {
        this.empty = false;

        try {
            this.executor.submit(new Runnable() {
                public final void run() {
                    ReadLock readLock = OptionPreferences.this.getLock().readLock();
                    readLock.lock();

                    try {
                        SysIO.writeFile(OptionPreferences.this.filePath(), OptionPreferences.this.data());
                    } finally {
                        readLock.unlock();
                    }

                }
            }).get(3L, TimeUnit.SECONDS);
        } catch(TimeoutException e) {
            return false;
        } catch (InterruptedException | ExecutionException e) {
            throw rethrow(e);
        }

        return true;
    }

    @Override
    public IPreference clear() {
        byte[] data;
        ReentrantReadWriteLock readWriteLock = this.lock;
        ReadLock readLock = readWriteLock.readLock();
        int asReadHoldCount;
        boolean writeLockedByCurrentThread;
        writeLockedByCurrentThread = readWriteLock.getWriteHoldCount() > 0;
        if (writeLockedByCurrentThread) {
            asReadHoldCount = 0;
        } else {
            asReadHoldCount = readWriteLock.getReadHoldCount();
        }
        for (int i = 0; i < asReadHoldCount; i++) {
            readLock.unlock();
        }

        WriteLock writeLock;
        writeLock = readWriteLock.writeLock();
        writeLock.lock();
        try {
            data = this.data();
            ArraysKt.fill(data, (byte)0, 0, data.length);
        } finally {
            for(int i = 0; i < asReadHoldCount; ++i) {
                readLock.lock();
            }
            writeLock.unlock();
        }
        return this;
    }

    @Override
    public boolean isEmpty() {
        return this.empty;
    }

    /**
     * Used by the write tasks so they lock the same instance that guards the setters.
     */
    private final ReentrantReadWriteLock getLock() {
        return this.lock;
    }

    @Override public void setKeyAdapter(KeyAdapter keyAdapter) {
        Intrinsics.checkParameterIsNotNull(keyAdapter, "keyAdapter");
    }
    @Override public boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return false;
    }
    @Override public float getFloat(String key, float defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return .0f;
    }
    @Override public int getInt(String key, int defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return 0;
    }
    @Override public long getLong(String key, long defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return 0;
    }
    @Override public String getString(String key, String defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return null;

    }
    @Override public IPreference putBoolean(String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;

    }
    @Override public IPreference putFloat(String key, float value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }
    @Override public IPreference putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }
    @Override public IPreference putLong(String key, long value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }
    @Override public IPreference putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }
    @Override public IPreference remove(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this;
    }

    // Rethrows a checked exception unchanged, since commit() declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so any Throwable leaves unwrapped; the
        // RuntimeException return type only lets callers write throw rethrow(e) to end a branch,
        // because this method never returns.
        throw (T) thrown;
    }
}
