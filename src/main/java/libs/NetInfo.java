/*
 * Packs several unrelated roles into one class: the chosen constructor sets kind and fills the
 * shared fields buffer, name, other, blockSize and state with role-specific types. Methods cast
 * those fields for their own role, so each method must be called on an instance built by the
 * matching constructor, or the casts fail. The roles are keyframe interpolation (0), a growable
 * int list (1), byte-wise cipher feedback (2), reading an MFT from block storage (3), network
 * interface details (4), a socket interface registry (5), a byte-field record (6), and digest
 * padding with modular reduction (7).
 */
package libs;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetInfo {
	// Selects which role this instance plays; set by the constructor used
	public final byte kind;
	public java.lang.Object buffer;
	public java.lang.Object name;
	public java.lang.Object other;
	public int blockSize;
	public java.lang.Object state;
	public static int sharedCount;
	public static int sharedIndex;
	public static Method cachedMethod;
	public static java.lang.Object sharedInstance;

	/**
	 * Allocates three work arrays, each one cipher block long; blockSize 1 makes processBlock
	 * handle one byte per call.
	 */
	public NetInfo(StreamCipher cipher) {
		super();
		this.kind = ((byte) 2);
		this.buffer = cipher;
		this.blockSize = 1;
		this.state = new byte[cipher.getBlockSize()];
		this.other = new byte[cipher.getBlockSize()];
		this.name = new byte[cipher.getBlockSize()];
	}

	public NetInfo(AlignedStorage storage, ByteBuffer data) {
		super();
		this.kind = ((byte) 3);
		this.buffer = storage;
		BlockHeader header = new BlockHeader(data.array());
		this.state = header;
		// A header block size of zero or less falls back to 4096.
		this.blockSize = header.blockSize > 0 ? header.blockSize : 4096;
	}

	public NetInfo(java.lang.String probe, java.lang.String iface) {
		super();
		this.kind = ((byte) 4);
		this.blockSize = 24;
		this.buffer = "0.0.0.0";
		this.name = probe;
		this.other = iface;

		// A number that fails to parse leaves blockSize at its earlier value, which is 24 if the
		// first parse fails.
		try {
			java.lang.String prefix = NetInfo.execMatch("/system/xbin/ip",
					" -f inet addr show " + iface, "\\s*inet [0-9\\.]+\\/([0-9]+) brd [0-9\\.]+ scope global "
							+ iface + "$");
			if(prefix != null) {
				this.blockSize = Integer.parseInt(prefix);
			}
			else {
				prefix = NetInfo.execMatch("/system/xbin/ip", " -f inet addr show " + iface,
						"\\s*inet [0-9\\.]+ peer [0-9\\.]+\\/([0-9]+) scope global " + iface
								+ "$");
				if(prefix != null) {
					this.blockSize = Integer.parseInt(prefix);
				}
				else {
					prefix = NetInfo.execMatch("/system/bin/ifconfig", " " + iface,
							"^" + iface + ": ip [0-9\\.]+ mask ([0-9\\.]+) flags.*");
					if(prefix != null) {
						double hostCount = -2.0;
						java.lang.String[] array = prefix.split("\\.");
						int len = array.length;

						int i;
						for(i = 0; i < len; ++i) {
							hostCount += 256.0 - Double.parseDouble(array[i]);
						}

						this.blockSize = 32 - (((int)(Math.log(hostCount) / Math.log(2.0))));
					}
				}
			}
		}
		catch(NumberFormatException ignored) {
		}

		// Needs AppUtils4.appContext to be set. When the Wi-Fi service exists, state takes the
		// connection info and buffer takes the DHCP gateway as text.
		WifiManager manager = (WifiManager)AppUtils4.appContext.getSystemService("wifi");
		if(manager != null) {
			this.state = manager.getConnectionInfo();
			((WifiInfo)this.state).getLinkSpeed();
			((WifiInfo)this.state).getSSID();
			((WifiInfo)this.state).getBSSID();
			((WifiInfo)this.state).getMacAddress();
			this.buffer = NetInfo.intToIp(manager.getDhcpInfo().gateway);
			NetInfo.intToIp(manager.getDhcpInfo().netmask);
		}
	}

	public NetInfo(BinaryWriter cipher, Digest3 digest) {
		super();
		this.kind = ((byte) 7);
		this.other = cipher;
		this.state = digest;
		// The trailer comes from TrailerTable.byDigest, keyed by the digest's algorithm name. An
		// unknown name goes to ErrorThrower with that name in the message.
		Integer trailer = (Integer)TrailerTable.byDigest.get(digest.getAlgorithm());
		if(trailer != null) {
			this.blockSize = trailer.intValue();
			return;
		}

		ErrorThrower.throwIllegalArgumentMessage("no valid trailer for digest: ".concat(digest.getAlgorithm()));
		throw null;
	}

	public NetInfo(SocketServer server) {
		super();
		this.kind = ((byte) 5);
		int count = DeviceInfo.getCoreCount() > 6 ? 4 : 2;
		this.blockSize = count;
		// Keyed by InetSocketAddress.toString(), which removeInterface uses to find entries.
		this.other = new ConcurrentHashMap(8, 0.9f, 1);
		this.name = SelectorProvider.provider();
		this.buffer = null;
		new HashMap();
		this.state = server;
	}

	/**
	 * serialize writes these fields as first, second, a zero int, third, value and last, in that
	 * order.
	 */
	public NetInfo(byte[] first, byte[] second, byte[] third, int value, byte[] last) {
		super();
		this.kind = ((byte) 6);
		this.state = first;
		this.other = second;
		this.name = third;
		this.blockSize = value;
		this.buffer = last;
	}

	/**
	 * items must be non-empty, because the first and last elements are read; state and other keep
	 * those ends for interpolate.
	 */
	public NetInfo(KeyframeItem[] items) {
		super();
		this.kind = ((byte) 0);
		this.blockSize = items.length;
		ArrayList list = new ArrayList();
		this.name = list;
		list.addAll(Arrays.asList(((java.lang.Object[])items)));
		this.state = list.get(0);
		this.other = list.get(this.blockSize - 1);
		this.other.getClass();
	}

	public NetInfo() {
		super();
		this.kind = ((byte) 1);
		this.state = new int[DeviceInfo.arraySize(2)];
	}

	/**
	 * Reads the low byte first: 0x0100A8C0 gives octets 192, 168, 0 and 1 in that order. The mask
	 * after the shift keeps each octet in 0..255 even for negative addresses. trimChars(1, 0, ...)
	 * is applied to the joined text.
	 */
	public static java.lang.String intToIp(int address) {
		java.lang.String result = "";
		int octet;
		for(octet = 0; octet < 4; ++octet) {
			result = StringUtils.appendNumber(address >> octet * 8 & 255, ".", new StringBuilder(result));
		}

		return StringBuilders.trimChars(1, 0, result);
	}

	/**
	 * Returns true for chars in a fixed set of code-point ranges. In the two middle ranges,
	 * isJapanese makes every char wide; otherwise the listed code points are narrow and the rest
	 * are wide.
	 */
	public static boolean isWideChar(char c, boolean isJapanese) {
		if(((c >= 11904 && c <= 12287) || c == 12288)) {
			return true;
		}

		if(((c >= 12352)) && (c <= 12447)) {
			if(isJapanese) {
				return true;
			}

			switch(c) {
				case 12353:
				case 12355:
				case 12357:
				case 12359:
				case 12361:
				case 12387:
				case 12419:
				case 12421:
				case 12423:
				case 12430:
				case 12437:
				case 12438:
				case 12443:
				case 12444:
				case 12445:
				case 12446:
					{
						return false;
					}
			}

			return true;
		}
		else if((c >= 12448) && (c <= 12543)) {
			if(isJapanese) {
				return true;
			}

			switch(c) {
				case 12448:
				case 12449:
				case 12451:
				case 12453:
				case 12455:
				case 12457:
				case 12483:
				case 12515:
				case 12517:
				case 12519:
				case 12526:
				case 12533:
				case 12534:
				case 12539:
				case 12540:
				case 12541:
				case 12542:
					{
						return false;
					}
			}

			return true;
		}
		else if(((c >= 13312)) && (c <= 19893) || ((c >= 19968)) && (c <= 40891) || ((c >= 63744)) && (c <= 64217) || ((c >= 40960)) && (c <= 42127) || ((c >= 42128)) && (c <= 42191) || ((c >= 65122)) && (c <= 65126) || ((c >= 65296)) && (c <= 65305)) {
			return true;
		}

		return false;
	}

	@Override
	public java.lang.Object clone() throws CloneNotSupportedException {
		// kind 0 returns a copy built by copy(). Every other kind reaches Object.clone, which
		// throws CloneNotSupportedException because NetInfo does not implement Cloneable.
		switch(this.kind) {
			case 0: {
				return this.copy();
			}
			default: {
				return super.clone();
			}
		}
	}

	/**
	 * With two keyframes the fraction goes straight to the blender. At or below 0, or at or above
	 * 1, the first or last pair of keyframes is extrapolated. Otherwise the loop finds the first
	 * keyframe past fraction and rescales within that segment. For keyframes at 0, 0.5 and 1 with
	 * fraction 0.75, the local fraction is (0.75 - 0.5) / (1 - 0.5) = 0.5 between the last two.
	 */
	public java.lang.Object interpolate(float fraction) {
		ArrayList<java.lang.Object> keyframes = (ArrayList)this.name;
		java.lang.Object state = this.state;
		java.lang.Object other = this.other;
		int count = this.blockSize;
		float start;
		if(count == 2) {
			return ((FloatBlender)this.buffer).blend(fraction, ((KeyframeItem)state).getValue(), ((KeyframeItem)other).getValue());
		}

		if(fraction <= 0f) {
			java.lang.Object first = keyframes.get(1);
			((KeyframeItem)first).getClass();
			start = ((KeyframeItem)state).fraction;
			return ((FloatBlender)this.buffer).blend((fraction - start) / (((KeyframeItem)first).fraction - start), ((KeyframeItem)state).getValue(), ((KeyframeItem)first).getValue());
		}

		if(fraction >= 1f) {
			java.lang.Object first = keyframes.get(count - 2);
			((KeyframeItem)other).getClass();
			start = ((KeyframeItem)first).fraction;
			return ((FloatBlender)this.buffer).blend((fraction - start) / (((KeyframeItem)other).fraction - start), ((KeyframeItem)first).getValue(), ((KeyframeItem)other).getValue());
		}

		int index = 1;
		while(index < count) {
			java.lang.Object first = keyframes.get(index);
			start = ((KeyframeItem)first).fraction;
			if(fraction < start) {
				float val = ((KeyframeItem)state).fraction;
				return ((FloatBlender)this.buffer).blend((fraction - val) / (start - val), ((KeyframeItem)state).getValue(), ((KeyframeItem)first).getValue());
			}

			++index;
			state = first;
		}

		return ((KeyframeItem)other).getValue();
	}

	// Runs a system tool and returns the first capture group of the first matching output line
	public static java.lang.String execMatch(java.lang.String command, java.lang.String line, java.lang.String regex) {
		Process proc = null;
		try {
			java.io.File file = new java.io.File(command);
			// A missing tool, no matching line, or any exception yields null; a line must match
			// the whole pattern, not just part of it.
			if(file.exists()) {
				Pattern pattern = Pattern.compile(regex);
				java.lang.String outline;
				proc = Runtime.getRuntime().exec(command.concat(line));
				PushbackLineReader shellStdOut = new PushbackLineReader(new InputStreamReader(proc.getInputStream()), 8192);
				while(true) {
					outline = shellStdOut.readLine();
					if(outline == null) {
						break;
					}

					Matcher regReply = pattern.matcher(((CharSequence)outline));
					if(regReply.matches()) {
						return regReply.group(1);
					}
				}
			}
		}
		catch(Exception e) {
			AppLogger.errorTagged("NetInfo", "Can\'t use native command: " + e.getMessage());
		}
		finally {
			if(proc != null) {
				IoUtils.closeQuietly(proc.getInputStream());
				proc.destroy();
			}
		}
		return null;
	}

	/**
	 * Requires init first. Pads the block, runs it through the writer, and zeroes the buffer. It
	 * returns min(value, modulus - value) sized to the modulus byte length.
	 */
	public byte[] finish() {
		this.padBlock();
		byte[] curve = ((BinaryWriter)this.other).processBlock(0, ((byte[])this.buffer).length, ((byte[])this.buffer));
		BigInteger value = new BigInteger(1, curve);
		byte[] pivot = (byte[])this.buffer;
		int i;
		for(i = 0; i != pivot.length; ++i) {
			pivot[i] = 0;
		}

		BigInteger reduced = value.min(((BigIntegerKeyParams)this.name).modulus.subtract(value));
		return BigIntUtil.toFixedBytes((((BigIntegerKeyParams)this.name).modulus.bitLength() + 7) / 8, reduced);
	}

	/**
	 * Builds a new kind 0 instance from KeyframeItem.copy() of each keyframe, in the same order.
	 */
	public NetInfo copy() {
		ArrayList<java.lang.Object> list = (ArrayList)this.name;
		int size = list.size();
		KeyframeItem[] copies = new KeyframeItem[size];
		for(int i = 0; i < size; i++) {
			copies[i] = ((KeyframeItem)list.get(i)).copy();
		}
		return new NetInfo(copies);
	}

	/**
	 * Synchronized, so concurrent first calls create only one cache of size 69632.
	 */
	public synchronized MediaEventListener getCache() {
		MediaEventListener cache = (MediaEventListener)buffer;
		if(cache == null) {
			cache = new MediaEventListener(69632);
			buffer = cache;
		}
		return cache;
	}

	/**
	 * Reads and parses the MFT once and caches it in other. It reads the number of whole blocks in
	 * dataLength, at least one: a dataLength of 10000 with 4096-byte blocks reads 8192 bytes
	 * starting at firstBlock * 4096.
	 */
	public MftFile getStream() {
		if((MftFile)this.other == null) {
			BlockHeader header = (BlockHeader)this.state;
			long position;
			int block = this.blockSize;
			int count = header.dataLength;
			if(count >= block) {
				block = this.blockSize;
				count /= block;
			}
			else {
				count = 1;
			}
			byte[] array = new byte[count * block];
			position = header.firstBlock * block;
			((AlignedStorage)buffer).read(ByteBuffer.wrap(array, 0, count * block), position);
			MftFile reader = new MftFile(this, array);
			this.other = reader;
			reader.parse();
		}
		return (MftFile)other;
	}

	public void append2(int v) {
		int blockSize = this.blockSize;
		int[] values = (int[])this.state;
		// Grows when the next slot plus one spare would not fit; the new size comes from
		// DeviceInfo.arraySize.
		if(blockSize + 1 >= values.length) {
			int[] grown = new int[DeviceInfo.arraySize(blockSize + 2)];
			java.lang.System.arraycopy(values, 0, grown, 0, values.length);
			this.state = grown;
			values = grown;
		}

		values[blockSize] = v;
		this.blockSize += 1;
	}

	/**
	 * Feedback over count bytes. The cipher is called with the register in other and the buffer in
	 * name, and the first count bytes of name are XORed with input. The register is then shifted
	 * left by count, and the output bytes are appended at its end. If fewer than count input bytes
	 * remain after inOff, or outBytes is shorter than count, ErrorThrower.illegalState is called.
	 */
	public void processBlock(byte[] input, int inOff, byte[] outBytes) {
		byte[] inBuf = (byte[])this.name;
		byte[] cipherBuf = (byte[])other;
		int count = this.blockSize;
		if(inOff + count <= input.length) {
			if(count <= outBytes.length) {
				((StreamCipher)buffer).processBlock(0, 0, cipherBuf, inBuf);

				for(int i = 0; i < count; ++i) {
					outBytes[i] = ((byte)(inBuf[i] ^ input[inOff + i]));
				}

				java.lang.System.arraycopy(cipherBuf, count, cipherBuf, 0, cipherBuf.length - count);
				java.lang.System.arraycopy(outBytes, 0, cipherBuf, cipherBuf.length - count, count);
				return;
			}

			ErrorThrower.illegalState("output buffer too short");
			return;

		}

		ErrorThrower.illegalState("input buffer too short");
	}

	// Fills the block: header byte, 0xBB filler, 0xBA separator, digest and trailer
	public void padBlock() {
		Digest3 digest = (Digest3)this.state;
		int digestLength = digest.getDigestLength();
		int blkSize = this.blockSize;
		byte[] dBuff = (byte[])this.buffer;
		int index;
		// Trailer 188 takes one final byte; any other trailer is written as two big-endian bytes,
		// which moves the digest one byte earlier. With a 128-byte block, a 20-byte digest and
		// trailer 188, the digest fills bytes 107..126, 0xBA goes at 106, and 0xBB fills 1..105.
		if(blkSize == 188) {
			index = dBuff.length - digestLength - 1;
			digest.doFinal(index, dBuff);
			dBuff = (byte[])this.buffer;
			dBuff[dBuff.length - 1] = ((byte)188);
		}
		else {
			index = dBuff.length - digestLength - 2;
			digest.doFinal(index, dBuff);
			dBuff = (byte[])this.buffer;
			dBuff[dBuff.length - 2] = ((byte)(blkSize >>> 8));
			dBuff[dBuff.length - 1] = ((byte)blkSize);
		}

		dBuff[0] = 107;
		int fill = index - 2;
		while(fill != 0) {
			dBuff[fill] = ((byte)187);
			--fill;
		}

		dBuff[index - 1] = ((byte)186);
	}

	/**
	 * Must run before finish: stores the key, initializes the writer, sizes the block to the
	 * modulus byte length (1024 bits gives 128 bytes) and resets the digest.
	 */
	public void init(boolean forEncryption, BigIntegerKeyParams params) {
		this.name = params;
		((BinaryWriter)this.other).init(forEncryption, params);
		this.buffer = new byte[(((BigIntegerKeyParams)this.name).modulus.bitLength() + 7) / 8];
		((Digest3)this.state).reset();
	}

	@Override
	public int hashCode() {
		// kind 4 builds its hash from the interface and probe strings; other kinds keep identity
		// hashing.
		switch(kind) {
			case 4: {
				int hash = ((java.lang.String)other).hashCode() + 42;
				return ((java.lang.String)name).hashCode() + hash + 2026386544;
			}
			default: {
				return super.hashCode();
			}
		}
	}

	/**
	 * Removes the entry keyed by the resolved address and port; a key that is not present does
	 * nothing. It then closes the accept channel and drops the target from the server. If close
	 * throws IOException, srv.targets.remove is not reached.
	 */
	public void removeInterface(int port, java.lang.String address) throws UnknownHostException {
		InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(address), port);
		SocketTarget target = (SocketTarget)(((ConcurrentHashMap)other).remove(socketAddress.toString()));
		if(target != null) {
			InetSocketAddress addr = target.address;
			SocketServer srv = (SocketServer)this.state;
			java.util.List<InterfaceListener> lst = srv.listeners;
			if(LimbOps.isLoggable(4)) {
				LimbOps.log("Removing interface " + addr.toString());
			}
			SshAcceptHandler ch = (SshAcceptHandler)srv.acceptors.remove(addr.toString());
			try {
				if(ch != null) {
					ch.serverChannel.close();
				}
				srv.targets.remove(target);
				for(InterfaceListener listener : lst) {
					((InterfaceListener)listener).getClass();
				}
			}
			catch(IOException e) {
				for(InterfaceListener listener : lst) {
					((InterfaceListener)listener).getClass();
				}
			}
		}
	}

	/**
	 * Writes little-endian: state, other, a zero int, name, blockSize as a four-byte int, then
	 * buffer; each byte field goes through ByteFields.put.
	 */
	public byte[] serialize() {
		byte[] head = (byte[])state;
		int size = ByteFields.sizeOf(head) + ByteFields.sizeOf(((byte[])other)) + ByteFields.sizeOf(null) + ByteFields.sizeOf(((byte[])name));
		byte[] tail = (byte[])buffer;
		ByteBuffer buf = ByteBuffer.allocate(size + 4 + ByteFields.sizeOf(tail));
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		ByteFields.put(buf, ((byte[])state));
		ByteFields.put(buf, ((byte[])other));
		buf.putInt(0);
		ByteFields.put(buf, ((byte[])name));
		buf.putInt(blockSize);
		ByteFields.put(buf, tail);
		return buf.array();
	}

	public java.lang.String toString() {
		int i;
		java.lang.String text;
		// kind 0 lists each keyframe value after a leading space, with two spaces after each
		// value.
		switch(kind) {
			case 0: {
				text = " ";
				for(i = 0; i < blockSize; i++) {
					text = new StringBuilder(text).append(((KeyframeItem)(((ArrayList)name).get(i))).getValue()).append("  ").toString();
				}
				return text;
			}
			default: {
				return super.toString();
			}
		}
	}
}
