/*
 * Handles the FTP OPTS command by splitting its argument on a space into at most two parts: an
 * option name and its value. The name is lowercased and dispatched to UTF8, MLST or HASH. Each
 * branch checks how many parts there are, may update the session's charset, MLST fact list or
 * digest algorithm, and always sends exactly one reply. Unknown options get 502.
 */
package libs;

import java.util.ArrayList;
import java.util.Locale;

public final class FtpOptsCommand extends FtpCommand2 {
	@Override
	public final void sendFeatures(ControlChannel originRequest) {
		java.lang.String argument = getArgument();
		// With no argument there is no option to dispatch on, so the handler replies 550 and
		// stops.
		if (argument == null) {
			sendReply(550, "no parameter");
			return;
		}
		java.lang.String[] splitter = StringUtils2.splitCached(argument, 2, " ");
		
		java.lang.String option = StringBuilders.concat(new StringBuilder(), splitter[0], "");
		// Locale.ROOT keeps matching independent of the device locale; under a Turkish locale, for
		// example, "UTF8" would not lowercase to "utf8".
		java.lang.String command = option.toLowerCase(Locale.ROOT);
		switch (command) {
		case "utf8":
			if (splitter.length != 2) {
				sendReply(550, "Wrong parameters!");
			} else {
				// Only "on" switches the session to UTF-8. Any other value still gets 200 but
				// leaves the charset unchanged.
				if (splitter[1].equalsIgnoreCase("on")) {
					session.charset = Charsets.UTF_8;
				}
				sendReply(200, "Done");
			}
			break;
		case "mlst": {
			if (splitter.length != 2) {
				sendReply(550, "Wrong parameters!");
				return;
			}

			ArrayList<java.lang.String> opts = new ArrayList<java.lang.String>();
			StringBuilder buffer = new StringBuilder();
			// Unsupported facts are dropped and kept facts keep their case. For example,
			// "Type;Size;Foo" stores [Type, Size] and replies "MLST Type;Size;".
			for (java.lang.String s : splitter[1].split(";")) {
				switch (s.toLowerCase(Locale.ROOT)) {
				case "type":
				case "size":
				case "modify":
				case "perm":
					opts.add(s);
					buffer.append(s).append(";");
					break;
				default:
					break;
				}
			}
			session.mlstFacts = opts.toArray(new java.lang.String[0]);
			sendReply(200, "MLST " + buffer);
			break;
		}
		case "hash": {
			// set preferred hash function used by server.
			if (splitter.length == 1) {
				// With no value, the reply reports the current algorithm.
				sendReply(200, session.digestAlgorithm);
			} else if (splitter.length == 2) {
				java.lang.String opt = splitter[1].toUpperCase(Locale.ROOT);
				// Only the three listed names are accepted. The comparison is case-insensitive
				// because of the uppercasing above.
				if (opt.equals("MD5") == false && opt.equals("SHA-1") == false && opt.equals("SHA-256") == false) {
					// we don't support this hash algorithm
					sendReply(501, "Unknown algorithm");
				} else {
					session.digestAlgorithm = opt;
					sendReply(200, opt);
				}
			} else {
				sendReply(550, "Malformed OPTS HASH");
			}
			break;
		}
		default:
			sendReply(502, "Unrecognized " + command);
			break;
		}
	}
}
