/*
 * Computes a salted SHA-256 hash over a tree of SHA-256 digests of 4096-byte chunks. computeDigest
 * joins three parts into one source: the data before the central directory, the central directory,
 * and a patched copy of the end-of-central-directory record. buildDigestTree hashes that source
 * bottom-up into one buffer, with the top level stored first. The final digest covers the salt and
 * the first 4096 bytes of that tree. digestChunks hands the leaf hashing of each 4 MiB block to a
 * shared fixed-size thread pool, which close shuts down.
 */
package libs;

import exceptions.NotSupportedException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ApkDigester implements Closeable{
    /**
     * The pool follows the CPU count but is capped at 32 threads.
     */
    public static final int MAX_THREADS = Math.min(32, Runtime.getRuntime().availableProcessors());
    /**
     * Works on a duplicate, so the caller's position and limit stay as they were. Resetting the
     * position to 0 before setting the limit keeps limit(end) from failing when the old position
     * lies past end. The result starts at index 0, e.g. slice(tree, 4096, 8192) is a 4096-byte
     * view.
     */
    public static ByteBuffer slice(ByteBuffer buffer, int start, int end) {
        ByteBuffer slice = buffer.duplicate();
        slice.position(0);
        slice.limit(end);
        slice.position(start);
        return slice.slice();
    }
    public final MessageDigest digest;
    public final byte[] salt;
    public final ThreadPoolExecutor executor;

    public ApkDigester(byte[] salt) throws NoSuchAlgorithmException {
        // Core and maximum sizes are equal, so the pool stays fixed. With only four queue slots,
        // CallerRunsPolicy makes the submitting thread run a task itself when the queue is full,
        // which bounds how many 4 MiB buffers wait in memory.
        executor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS,
                0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(4),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
        this.salt = salt;
        digest = MessageDigest.getInstance("SHA-256");
    }

    /**
     * Digests the source in 4096-byte chunks and writes the digests in chunk order through
     * chunkWriter. An empty source creates no tasks and writes nothing.
     */
    public final void digestChunks(ByteStore dataSource, ChunkWriter chunkWriter) throws IOException {
        final long dataSize = dataSource.size();
        long offset = 0L;
        int startIndex = 0;
        // Rounds up, so a 10000-byte source gives 3 chunks, each a slot in chunkDigests shared
        // with the tasks.
        int chunkCount = (int) ((dataSize + 4096 - 1) / 4096);

        byte[][] chunkDigests = new byte[chunkCount][];

        // Starts with one party for the calling thread, so the later arriveAndAwaitAdvance blocks
        // until every registered task has arrived.
        Phaser phaser = new Phaser(1);

        // Each task digests one 4 MiB block; the phaser waits until all tasks are done
        while (offset < dataSize) {
            // Each block is at most 4 MiB, and its buffer is rounded up to whole 4096-byte chunks.
            // The zeroed tail of the fresh buffer pads the last chunk, e.g. a final 10000 bytes
            // get a 12288-byte buffer.
            final int chunkSize =
                    (int)(Math.min(4194304L + offset, dataSize) - offset);
            final int chunkContentPaddedSize =
                    (int) ((chunkSize + 4096 - 1) / 4096 * 4096);

            final ByteBuffer chunkContents = ByteBuffer.allocate(chunkContentPaddedSize);
            dataSource.writeBuffer(chunkSize, offset, chunkContents);
            final int finalStartIndex = startIndex;

            // Rewinds so the task reads the block from its start, whatever position writeBuffer
            // left.
            chunkContents.rewind();


            // The task receives the shared digest array and the index of this block's first chunk.
            libs.BackgroundTask3 task = new libs.BackgroundTask3(
                    this,
                    chunkContents,
                    finalStartIndex,
                    chunkDigests,
                    phaser,
                    (byte) 3);

            // Registers before execute, so the task cannot arrive before the phaser counts it as a
            // party.
            phaser.register();

            executor.execute(task);


            offset += chunkSize;
            // Advances by the block's chunk count, 1024 for a full 4 MiB block.
            startIndex += (int) ((long) chunkSize + 4096 - 1) / 4096;
        }


        phaser.arriveAndAwaitAdvance();
        // Write chunk digests
        for (byte[] digest : chunkDigests) {
            // Runs only after the wait, so slots filled by the tasks are read once all tasks are
            // done.
            chunkWriter.write(0, digest.length , digest);
        }
    }

    @Override
    public final void close() {
        // Interrupts running tasks and stops the pool from taking new ones.
        executor.shutdownNow();
    }

    /**
     * Builds every tree level into one buffer, with the top level at offset 0 and each level
     * padded to a multiple of 4096 bytes.
     */
    public final ByteBuffer buildDigestTree(ByteStore dataSource) throws IOException {

        if (!DeviceInfo.isLollipopOrLater()) {
            throw new NotSupportedException("MIN SDK 21");
        }

        final int dataDigestLength = digest.getDigestLength();
        long level0DigestCount;
        // Padded sizes of the levels, from the bottom level up
        ArrayList<Long> levelOffset = new ArrayList<>();

        long dataSize = dataSource.size();
        // Sizes each level from the one below. For example, 10 MiB of data gives 2560 digests of
        // 32 bytes, which is 81920 bytes. Those give 20 digests, 640 bytes padded to 4096, and the
        // loop ends because that fits in one chunk.
        do {
            level0DigestCount = (dataSize + 4096 - 1) / 4096;
            dataSize = level0DigestCount * dataDigestLength;
            levelOffset.add((dataSize + 4096 - 1) / 4096 * 4096);
        } while (dataSize > 4096);

        int levelCount = levelOffset.size();
        // Prefix sums over the sizes in reverse order, so for the example above levelOffsets is
        // {0, 4096, 86016}.
        final int[] levelOffsets = new int[levelCount + 1];
        levelOffsets[0] = 0;
        // The top level is stored first in the tree buffer
        for (int level = 0; level < levelOffset.size(); level++) {
            long size = levelOffset.get(levelOffset.size() - level - 1);
            int intSize = (int) size;
            // Rejects a level too large for an int-indexed ByteBuffer.
            if (size != intSize) {
                throw new ArithmeticException();
            }
            levelOffsets[level + 1] = levelOffsets[level] + intSize;
        }

        final ByteBuffer tree = ByteBuffer.allocate(levelOffsets[levelCount]);
        long levelDigestCount;
        // Fills levels bottom-up, since each level is hashed from the level written just below it
        // in the buffer.
        for (int level = levelCount - 1; level >= 0; level--) {

            ByteBuffer levelOutputBuffer =
                    slice(tree, levelOffsets[level], levelOffsets[level + 1]);
            final ChunkWriter chunkDigestWriter =
                    new ChunkWriter(levelOutputBuffer, (byte) 1);

            ByteStore levelInputSource;
            // The bottom level hashes the input data, and every other level hashes the read-only
            // bytes of the level below it.
            if (level == levelCount - 1) {
                levelInputSource = dataSource;
                digestChunks(dataSource, chunkDigestWriter);
            } else {
                final ByteBuffer previousLevel =
                        slice(tree.asReadOnlyBuffer(),
                                levelOffsets[level + 1], levelOffsets[level + 2]);
                ByteBufferDataSource srcDataSource
                        = new ByteBufferDataSource(previousLevel, true);
                levelInputSource = srcDataSource;
                digestChunks(srcDataSource, chunkDigestWriter);
            }

            // This is the level's digest byte count, e.g. 20 chunks × 32 = 640. The writer then
            // gets 3456 zero bytes to fill the level out to 4096.
            levelDigestCount = (levelInputSource.size() + 4096 - 1) / 4096
                    * dataDigestLength;

            final int chunkOutputSizeBytes = (int) (levelDigestCount % 4096);
            if (chunkOutputSizeBytes > 0) {
                final byte[] extraPaddingForLastChunk = new byte[4096 - chunkOutputSizeBytes];
                chunkDigestWriter.write(0, extraPaddingForLastChunk.length,
                        extraPaddingForLastChunk);
            }
        }
        return tree;
    }

    public final byte[] computeDigest(ByteStore beforeCentralDir, ByteBufferDataSource centralDir,
                                      ByteBufferDataSource eocd) throws IOException {
        final int eocdSize = eocd.length;
        // Requires the data before the central directory to be a whole number of 4096-byte chunks.
        if ((beforeCentralDir.size() % 4096) != 0) {
            throw new IllegalStateException("APK Signing Block size not a multiple of 4096: "
                    + beforeCentralDir.size());
        }
        final long apkSigningBlockSize = beforeCentralDir.size();

        // Patches a fresh copy, so the caller's EOCD source is not changed.
        final ByteBuffer eocdCopy = ByteBuffer.allocate(eocdSize);
        eocdCopy.order(ByteOrder.LITTLE_ENDIAN);
        eocd.writeBuffer(eocdCopy.capacity(), 0, eocdCopy);
        eocdCopy.flip();
        AppUtils.requireLittleEndian(eocdCopy);

        // After flip the position is 0, so this writes the 4-byte field at offset 16. In the ZIP
        // EOCD record that field holds the central directory's start offset, and it is set to the
        // size of the data before it.
        eocdCopy.putInt(eocdCopy.position() + 16, (int) apkSigningBlockSize);

        CompositeDataSource dataSource =
                new CompositeDataSource(new ByteStore[]{beforeCentralDir,
                        centralDir,
                        new ByteBufferDataSource(eocdCopy, true)});

        ByteBuffer digestTree = buildDigestTree(dataSource);

        // Only the top level, the first 4096 bytes, goes into the final hash.
        ByteBuffer v4TopLevelDigest = slice(digestTree.asReadOnlyBuffer(), 0, 4096);

        // Reset clears any state left in the shared digest; a null salt is simply left out.
        digest.reset();
        if (salt != null) {
            digest.update(salt);
        }

        digest.update(v4TopLevelDigest);
        return digest.digest();
    }

}
