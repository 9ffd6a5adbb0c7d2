package libs;

import java.io.InputStream;
import java.util.Locale;

public final class FtpCommand3 extends FtpCommand2 {
	public final byte type;

	public FtpCommand3(byte type) {
		this.type = type;
	}

	@Override
	public final void sendFeatures(ControlChannel channel) {
		switch (type) {
			case 0: {
				String path = getArgument();
				String workingDir = session.currentDir;
				// Rejected with 550 when the path is empty, equals the current directory or ends
				// in "/".
				if (!StringUtils2.isEmpty(path) && !path.equals(workingDir) && !path.endsWith("/")) {
					String resolved = toAbsolutePath(path);
					if (isOutsideRoot(resolved)) {
						sendLine("550 not possible!");
					} else {
						FileEntry7 file = FtpCommand2.resolveFile(resolved);
						if (file == null)
							sendReply(550, "550 path does not exist!");
						else if (file.isDirectory())
							sendReply(550, "is directory!");
						else
							sendLine("213 " + file.size);
					}
				} else {
					sendReply(550, "error > " + path);
				}
				break;
			}
			case 1:
				// The lines are joined with CRLF so the reply forms one block from 211- to 211
				// End.
				sendLine("211-Server Status:\r\n Connected to: " + session.serverName
						+ "\r\n Client: " + session.clientAddress
						+ "\r\n Mode: " + (session.binaryMode ? "Binary" : "ASCII")
						+ "\r\n Encoding: " + session.charset.name()
						+ "\r\n211 End");
				break;
			case 2: {
				String arg = getArgument();
				// A missing argument counts as F.
				if (arg != null && !arg.equalsIgnoreCase("F"))
					sendReply(504, "Structure " + arg + " not supported");
				else
					sendReply(200, "Structure set to File");
				break;
			}
			case 3:
				sendLine("215 UNIX Type: L8");
				break;
			case 4:
				sendReply(200, "Done");
				break;
			case 5: {
				String arg = getArgument();
				// Matched exactly, so a lowercase "a" or "i" gets 503.
				switch (arg) {
					case "A":
					case "AN":
					case "A N":
						session.binaryMode = false;
						sendReply(200, "set to: ASCII.");
						break;
					case "I":
					case "L8":
					case "L 8":
						session.binaryMode = true;
						sendReply(200, "set to: Binary.");
						break;
					default:
						sendReply(503, "Unknown Command!");
						break;
				}
				break;
			}
			default: {
				// XHASH <algorithm> <filename>
				String hashName = "MD4";
				// Limit 2 keeps spaces inside the file name: "sha256 /a b.txt" gives algorithm
				// SHA256, mapped to SHA-256, and path "/a b.txt".
				String[] parts = getArgument().split(" ", 2);
				if (parts.length < 2) {
					sendReply(501, "Usage: XHASH <algorithm> <filename>");
					break;
				}
				// Locale.ROOT keeps the upper-casing independent of the device language.
				String algorithm = parts[0].toUpperCase(Locale.ROOT);
				String path = toAbsolutePath(parts[1]);
				if (isOutsideRoot(path)) {
					sendLine("550 not possible!");
					break;
				}
				InputStream stream = null;
				try {
					FileEntry7 file = AppUtils3.getEntry(path);
					if (file == null || file.isDirectory()) {
						sendReply(550, "550 path does not exist!");
						return;
					}
					// MD4 and each listed alias keep or set hashName; any other name gets 504
					// before a stream is opened.
					switch (algorithm) {
						case "SHA256":
						case "SHA-256":
							hashName = "SHA-256";
							break;
						case "SHA384":
						case "SHA-384":
							hashName = "SHA-384";
							break;
						case "SHA512":
						case "SHA-512":
							hashName = "SHA-512";
							break;
						case "DROPBOX":
							hashName = "DropBoxHash";
							break;
						case "QUICKXOR":
							hashName = "QuickXor";
							break;
						case "MD4":
							break;
						case "MD5":
							hashName = "MD5";
							break;
						case "SHA1":
						case "SHA-1":
							hashName = "SHA-1";
							break;
						case "CRC32":
						case "CRC-32":
							hashName = "CRC-32";
							break;
						case "CRC64":
						case "CRC-64":
							hashName = "CRC-64";
							break;
						default:
							sendReply(504, "Algorithm " + algorithm + " not supported");
							return;
					}
					// Read from offset 0; finally runs on every exit, including the early returns
					// above.
					stream = file.openStream(0L);
					sendReply(250, HashUtils.computeHash(stream, 0, hashName));
				} catch (Throwable e) {
					sendReply(550, "Error hashing file: " + StringUtils2.describeMessage(e));
				} finally {
					IoUtils.closeQuietly(stream);
				}
				break;
			}
		}
	}
}
