/*
 * Packs many small callbacks into one class whose behaviour is chosen by the type byte given at
 * construction. apply(Object) switches on type for parse results and lists. replace turns regex
 * matches into HTML for code spans, links, blocks and headings. test filters XML elements by their
 * w:type attribute. apply(Object, Object) merges two HTML element nodes. The static helpers join
 * their arguments into a message and throw an exception of the named kind.
 */
package libs;

import com.fenbemex.activities.EBookReaderActivity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class DispatchFunction implements FinishCallback, LoadFunction, LongMatcher, ContainerSupplier, MatchReplacer, Provider2, Predicate2 {
	/**
	 * Picks the branch in apply and replace; both constructors set only this, and the owner
	 * argument is not kept.
	 */
	public final byte type;

	public DispatchFunction(byte type) {
		this.type = type;
	}

	public DispatchFunction(Object owner, byte type) {
		this.type = type;
	}

	/**
	 * The number follows the text, e.g. (5, "size: ") throws "size: 5".
	 */
	public static void throwIllegalArgument(int i, String s) {
		StringBuilder builder = new StringBuilder(s);
		builder.append(i);
		throw new IllegalArgumentException(builder.toString());
	}

	/**
	 * Message reads "not implemented yet <instance> <name>".
	 */
	public static void throwNotImplementedKeySpec(Object instance, Object name) throws InvalidKeySpecException {
		StringBuilder sb = new StringBuilder();
		sb.append("not implemented yet ");
		sb.append(instance);
		sb.append(" ");
		sb.append(name);
		final InvalidKeySpecException exception = new InvalidKeySpecException(sb.toString());
		throw exception;
	}

	public static void throwInvalidParameterSpec(Object detail, String prefix) throws InvalidParameterSpecException {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(detail);
		throw new InvalidParameterSpecException(sb.toString());
	}

	public static void throwInvalidParameterSpecMessage(String message) throws InvalidParameterSpecException {
		throw new InvalidParameterSpecException(message);
	}

	/**
	 * The parts are joined with no separators, e.g. ("bad ", 3, "x") gives "bad 3x".
	 */
	public static void throwIllegalArgumentDetail(String message, int value, Object name) {
		StringBuilder sb2 = new StringBuilder();
		sb2.append(message);
		sb2.append(value);
		sb2.append(name);
		throw new IllegalArgumentException(sb2.toString());

	}

	/**
	 * Message reads "<message><value>, timeout: <status>".
	 */
	public static void throwInterruptedTimeout(String message, Object value, int status) throws InterruptedIOException {
		StringBuilder sb = new StringBuilder();

		sb.append(message);
		sb.append(value);
		sb.append(", timeout: ");
		sb.append(status);
		final InterruptedIOException exception = new InterruptedIOException(sb.toString());
		throw exception;
	}

	/**
	 * All six parts are joined with no separators.
	 */
	public static void throwTransport(String firstPart, Object debugLang, Object debugText, long version, Object clientMark,
					long databaseAffinity) throws TransportException {
		StringBuilder sb = new StringBuilder();
		sb.append(firstPart);
		sb.append(debugLang);
		sb.append(debugText);
		sb.append(version);
		sb.append(clientMark);
		sb.append(databaseAffinity);
		throw new TransportException(sb.toString());

	}

	public static void throwIOException(Object detail, String prefix) throws IOException {
		final StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(detail);
		throw new IOException(sb.toString());
	}

	/**
	 * InvalidKeyException is checked, so sneakyThrow rethrows it here without a throws clause;
	 * callers still receive the InvalidKeyException itself.
	 */
	public static void throwInvalidKey(String s) {
		try {
			throw new InvalidKeyException(s);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static void throwRuntime(String s) {
		throw new RuntimeException(s);
	}

	public static void throwInvalidParameter(String s) {
		throw new InvalidParameterException(s);
	}

	@Override
	public final Object apply(Object input) {
		// Types 7, 8 and 13 to 16 have their own branches; every other type turns an Iterable into
		// a list.
		switch (this.type) {
			case 7:
				// Type 7 reads a list from the ValueCodec with a kind-15 CastHelper.
				return (List<?>) ((ValueCodec) input).read(new CastHelper((byte) 15));

			case 8:
				// Type 8 maps a map entry to its key.
				return (String) ((Map.Entry<?, ?>) input).getKey();

			case 13: {
				// Type 13 builds the node, maps each of its elements to a string through a type-14
				// instance, and joins the strings with no separator, keeping the parse messages.
				ParseResult parsed = HtmlBuilder.buildNode((ByteMapReader) input);
				final List<Element3> elements = ((DocumentElement) parsed.value).elements;
				final DispatchFunction mapper = new DispatchFunction((byte) 14);
				IterableAdapter adapter = new IterableAdapter(elements, mapper, (byte) 2);
				return new ParseResult(StringUtils2.joinWith("", adapter), parsed.messages);
			}

			case 14: {
				Class<StringListProvider> providerClass = StringListProvider.class;
				Element3 element = (Element3) input;
				// Type 14 takes the text of a StringListProvider found in the element's context;
				// the kind-19 MultiCallback supplies the string only when no such text exists.
				NullableValue result = ContextLookup.find(providerClass, element);
				NullableValue text = result.isPresent()
								? NullableValue.of(((StringListProvider) result.value).text)
								: NullableValue.EMPTY;
				MultiCallback fallback = new MultiCallback(element, (byte) 19);
				Object value = text.value;
				return (String) (value == null ? fallback.get() : value);
			}

			case 15:
				// Types 15 and 16 split a ParseResult into its value and its messages.
				return ((ParseResult) input).value;

			case 16:
				return ((ParseResult) input).messages;

			default:
				return MapFactory.toList((Iterable<?>) input);
		}
	}

	@Override
	public final void onFinished() {
		int flags = EBookReaderActivity.defaultFlags;
	}

	@Override
	public final StreamCipher get() {
		int value = this.type;
		return new IdentityCipher((byte) 0);
	}

	@Override
	public final String replace(Matcher matcher) {
		switch (this.type) {
			case 23: {
				// Case 23: group 2 is the code span; blanks at its start and end are removed and
				// the rest is encoded before it is wrapped in <code>.
				String code = matcher.group(2);
				TextBuffer2 buffer = new TextBuffer2(code);
				buffer.replaceRegex("^[ \\t]+", "");
				buffer.removeRegex("[ \\t]+$");
				CodeBlockEncoder.encode(buffer);
				return "<code>" + buffer.buffer.toString() + "</code>";
			}

			case 24: {
				// Case 24: group 2 is the link text, group 3 the URL and group 6 the optional
				// title.
				String linkText = matcher.group(2);
				String url = matcher.group(3);
				String title = matcher.group(6);
				Markdown.Escaper escaper = Markdown.escaper;
				// Asterisks and underscores in the URL and title are replaced by escaper output,
				// and quotes in the title by &quot;, so the title cannot end its attribute.
				StringBuilder builder = StringUtils.concatParts("<a href=\"", url.replaceAll("\\*", escaper.escape("*")).replaceAll("_", escaper.escape("_")), "\"");
				// The title attribute is written only when group 6 matched.
				if (title != null) {
					String escapedTitle = Markdown.replaceText(title.replaceAll("\\*", escaper.escape("*")).replaceAll("_", escaper.escape("_")), "\"", "&quot;");
					builder.append(" title=\"");
					builder.append(escapedTitle);
					builder.append("\"");
				}

				// Gives e.g. <a href="u" title="t">text</a>.
				return StringBuilders.appendTail(builder, ">", linkText, "</a>");
			}

			case 25: {
				// Case 25 renders the whole match with the block renderer and puts two newlines on
				// each side.
				String block = matcher.group();
				return "\n\n" + Markdown.blockRenderer.toHtml(block) + "\n\n";
			}

			default: {
				// Default case: the length of the hash run in group 1 goes to headingTag with "h",
				// e.g. "## Intro" passes 2 and yields <tag>Intro</tag> followed by a newline.
				String hashes = matcher.group(1);
				String heading = matcher.group(2);
				String tag = StringUtils.headingTag(hashes.length(), "h");
				return StringBuilders.joinTail(StringUtils.concatAll("<", tag, ">", heading, "</"), tag, ">\n");
			}
		}
	}

	@Override
	public final boolean test(Object input) {
		// Returns false only when w:type is "separator" or "continuationSeparator"; any other
		// value gives true, and a missing value falls back to the TRUE default.
		NullableValue typeAttribute = NullableValue.of(((XmlElement2) input).attributes.get("w:type"));
		NullableValue notSeparator;

		if (!typeAttribute.isPresent()) {
			notSeparator = NullableValue.EMPTY;
		} else {
			String typeName = (String) typeAttribute.value;
			notSeparator = NullableValue.of(!(typeName.equals("continuationSeparator") || typeName.equals("separator")));
		}

		Object defaultValue = Boolean.TRUE;
		Object value = notSeparator.value;
		return (Boolean) (value != null ? value : defaultValue);
	}

	@SuppressWarnings("unused")
	public final Object getEmpty() {
		return Collections.EMPTY_LIST;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final Object apply(Object first, Object second) {
		// Merges second into first only when second's tag is mergeable, its names contain first's
		// first style name, and both tags have equal attributes. Second's non-empty text is added
		// first as EscapedText, then its children through HtmlBuilder.addChild. TRUE means merged;
		// FALSE leaves both nodes unchanged.
		HtmlElementNode target = (HtmlElementNode) first;
		HtmlElementNode source = (HtmlElementNode) second;
		ElementTag props = source.tag;
		if (props.mergeable) {
			List styleNames = (List) props.names;
			String styleName = (String) ((List) target.tag.names).get(0);
			List children = target.children;
			if (styleNames.contains(styleName) && ((Map) target.tag.attributes).equals((Map) props.attributes)) {
				String text = (String) props.text;
				if (!StringUtils2.isEmpty(text)) {
					children.add(new EscapedText(text));
				}
				for (ValueCodec child : (List<ValueCodec>) source.children) {
					HtmlBuilder.addChild(children, child);
				}
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
