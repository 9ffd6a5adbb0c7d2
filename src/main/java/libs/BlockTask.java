package libs;

// Mode 0 scrolls the grid view; any other mode transforms 32 ints of the array in place.
public final class BlockTask implements Runnable {

	public final byte $id;
	public final Object data;
	public final int offset;

	public BlockTask(Object data, int offset, byte id) {
		$id = id;
		this.data = data;
		this.offset = offset;
	}

	@Override
	public final void run() {
		switch($id) {
			case 0:
				((BrowseGridView) data).scrollTo(offset, 0);
				return;
			default:
				int bufoff = offset;
				int[] state = (int[]) data;
				int bufsize = 32;
				int[] out = new int[16];
				int[] block = new int[16];
				int[] input = new int[bufsize];
				int[] output = new int[bufsize];
				int[][] subkeys = new int[2][];

				try {
					System.arraycopy(state, bufoff, input, 0, bufsize);
					for (int i = 0; i < 2; i++) {
						subkeys[i] = DeviceInfo.snapshot(input);
						IoUtils.permute(input, block, out, output);
					}
					// XORs one of the saved copies back in, chosen by the low bit of word 16
					for (int i = 0; i < 2; i++) {
						int[] saved = subkeys[(input[16] & 0x01)];
						for (int j = 31; j >= 0; j--) {
							input[j] ^= saved[j];
						}
						IoUtils.permute(input, block, out, output);
					}
					System.arraycopy(input, 0, state, bufoff, bufsize);
				}
				finally {
					IoUtils.wipe(subkeys);
					IoUtils.wipe(new int[][] {input, block, out, output});
				}
		}
	}
}
