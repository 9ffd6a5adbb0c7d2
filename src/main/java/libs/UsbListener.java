package libs;

/**
 * Told by UsbStorageHelper about USB storage: a partition mounted (with its label), one to open,
 * the partitions read without opening one, and a partition path removed.
 */
public interface UsbListener {
	void onMounted(String path, String label);

	void onOpen(String path);

	void onPartitionsRead();

	void onRemoved(String path);
}
