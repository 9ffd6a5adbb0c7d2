package libs;

import static org.junit.Assert.fail;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel a file opened through the app's descriptor gives for reading and writing. */
@RunWith(RobolectricTestRunner.class)
public class FileChannelWrapperTest {
	/** A write to a full disk (/dev/full) fails with the error, not a count of -1 that a caller loops on. */
	@Test
	public void writeToFullDiskThrows() throws Exception {
		try (FileOutputStream full = new FileOutputStream("/dev/full")) {
			// Held as a FileChannel, as the file's getChannel gives it.
			FileChannel channel = new FileChannelWrapper(full.getFD(), "rw", 0L);
			try {
				channel.write(ByteBuffer.wrap(new byte[] {1, 2, 3}));
				fail("the failed write returned");
			} catch (IOException e) {
				// the disk is full
			}
		}
	}

	/** A read that fails (a descriptor not open for reading) fails with the error, not -1 that a caller takes for the end of the file. */
	@Test
	public void failedReadThrows() throws Exception {
		try (FileOutputStream writeOnly = new FileOutputStream("/dev/null")) {
			FileChannel channel = new FileChannelWrapper(writeOnly.getFD(), "r", 0L);
			try {
				channel.read(ByteBuffer.allocate(3));
				fail("the failed read returned");
			} catch (IOException e) {
				// not open for reading
			}
		}
	}
}
