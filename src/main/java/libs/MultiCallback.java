/*
 * Packs many small callbacks into one class: kind picks the behaviour inside the methods that
 * switch on it, and target holds the object each behaviour works on. Each kind expects a
 * particular target type and casts it, so a kind paired with the wrong target fails with
 * ClassCastException. apply drives document parsing and conversion steps, where kind 20 reads an
 * optional style map, builds the document and calls a kind-21 instance to produce HTML. matches
 * answers renderer control actions by starting viewers or posting to the player's handler. The
 * other methods save settings, record style pairs, write extracted images, schedule delayed UI
 * updates or report archive rewrites.
 */
package libs;

import android.app.Activity;
import android.os.Handler;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public final class MultiCallback implements Marker, LongMatcher, RelationMap,
		Runnable, PairConsumer, Predicate2, ResultListener, Hook, ContainerSupplier, ItemFilter2, Marker17, FloatValueListener {
	public final byte kind;
	public final java.lang.Object target;

	/**
	 * Counts images written by convert in this process, so two images saved in the same
	 * millisecond still get different names.
	 */
	private static final java.util.concurrent.atomic.AtomicInteger imageCounter = new java.util.concurrent.atomic.AtomicInteger();

	/**
	 * Builds a kind-1 callback over beans; owner is not stored.
	 */
	public MultiCallback(Object owner, ArrayList beans) {
		this.kind = 1;
		this.target = beans;
	}

	public MultiCallback(java.lang.Object target, byte kind) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * The seven values go to left, top, width, height, right, bottom and margin in argument order.
	 * Removing the pending task before posting it 300 ms later merges bursts of calls into one run
	 * after the last call.
	 */
	public void scheduleUpdate(int horizontalScrollBarEnabled, int horizontalScrollbarOverlay, int verticalScrollbarOverlay, int leftFadingEdge, int rightFadingEdge, int topFadingEdge, int bottomFadingEdge) {
		UpdateTask obj = (UpdateTask) this.target;
		obj.left = horizontalScrollBarEnabled;
		obj.top = horizontalScrollbarOverlay;
		obj.width = verticalScrollbarOverlay;
		obj.height = leftFadingEdge;
		obj.right = rightFadingEdge;
		obj.bottom = topFadingEdge;
		obj.margin = bottomFadingEdge;
		Handler obj2 = obj.owner.uiHandler;
		obj2.removeCallbacks(obj);
		obj2.postDelayed(obj, 300);
	}

	/**
	 * Uses the same remove-then-postDelayed pattern, so only the last volume value within 300 ms
	 * is applied.
	 */
	@Override
	public void onValueChanged(float value) {
		PlayerActivity obj = (PlayerActivity) this.target;
		Handler obj7 = obj.handler;
		VolumeUpdater updater = obj.updater;
		obj7.removeCallbacks(updater);
		updater.volume = value;
		obj7.postDelayed(updater, 300);
	}

	@Override
	public java.lang.Object apply(java.lang.Object obj) {
		byte b = this.kind;
		NullableValue actualObj = NullableValue.EMPTY;
		int i = 0;
		java.lang.Object obj2 = this.target;

		switch (b) {
			// Reads a comment element: its required id, its loaded child content and optional
			// initials, with the loader's messages carried in the ParseResult.
			case 5: {
				ReaderHolder this1 = (ReaderHolder) obj2;
				XmlElement2 s5 = (XmlElement2) obj;
				java.lang.String commentId = s5.requireAttribute("w:id");
				MergeResult loaded = ((LoadContext) this1.target).load(s5.children);
				java.util.List nodes = loaded.first;
				java.lang.Iterable rest = loaded.third;
				java.util.List list = (java.util.List) nodes;
				ReaderHolder.readAttribute(s5, "w:author");
				NullableValue initials = ReaderHolder.readAttribute(s5, "w:initials");
				CommentInfo info = new CommentInfo(commentId, list, initials);
				return new ParseResult(info, rest);
			}
			case 12: {
				DocxStyles serializer = (DocxStyles) obj2;
				XmlElement2 s8 = (XmlElement2) obj;
				// Indexes abstract numbering definitions by a key function, then maps each num id
				// to its abstractNumId value, which may be empty.
				HashMap abstractNums = MapUtils.indexBy(s8.findAndroidChildren("w:abstractNum"), new Dispatcher((byte) 1));
				XmlSelection nums = s8.findAndroidChildren("w:num");
				HashMap map = new HashMap();
				for (XmlElement2 s11 : (java.util.List<XmlElement2>) nums.items) {
					java.lang.String id = s11.requireAttribute("w:numId");
					NullableValue abstractNumId = s11.getFirstChild("w:abstractNumId").getAttribute("w:val");
					map.put(id, new SourceHolder(abstractNumId));
				}
				return new StyleResolver(abstractNums, map, serializer);
			}
			case 14: {
				DocumentElement document = (DocumentElement) obj2;
				NoteReference reference = (NoteReference) obj;
				GroupIndex groups = document.groups;
				FileType noteKind = reference.kind;
				java.lang.String noteId = reference.noteId;
				// Looks up the note's group by kind and then by id; when the kind has no map,
				// get() is called on the empty value.
				NullableValue possibleEntryMap = NullableValue.of(groups.index.get(noteKind));
				return (NamedGroup) (possibleEntryMap.isPresent()
						? MapUtils.lookup((java.util.Map) possibleEntryMap.value, noteId)
						: actualObj).get();
			}
			case 20: {
				ReaderHolder this2 = (ReaderHolder) obj2;
				ByteMapReader options = (ByteMapReader) obj;
				ViewOptions viewOptions = (ViewOptions) this2.target;
				java.lang.Object style = viewOptions;
				NullableValue styleMapText;
				try {
					// gives the IOException handler below a declared source
					if (false) {
						throw (IOException) null;
					}
					// The style-map entry is optional; when present it is decoded as UTF-8 text.
					NullableValue maybe = options.getEntry("mammoth/style-map");
					if (!maybe.isPresent()) {
						styleMapText = actualObj;
					} else {
						styleMapText = NullableValue.of(new java.lang.String(IoUtils.readAllBytes((InputStream) maybe.value), java.nio.charset.StandardCharsets.UTF_8));
					}
				} catch (IOException e27d55) {
					throw new IoRuntimeException(e27d55);
				}

				NullableValue styleMap;
				if (!styleMapText.isPresent()) {
					styleMap = actualObj;
				} else {
					// Splits on LF or CRLF, so "a\r\nb" gives the lines "a" and "b".
					styleMap = NullableValue.of(AppUtils.parseStyleMap(Arrays.asList(((java.lang.String) styleMapText.value).split("\\r?\\n"))));
				}
				if (styleMap.isPresent()) {
					ThemeConfig parsed = (ThemeConfig) styleMap.value;
					// Copies every field of the view options but replaces the style slot with the
					// parsed map.
					actualObj = NullableValue.of(new ViewOptions(viewOptions.name, viewOptions.hidden, viewOptions.sortBy,
							parsed, viewOptions.showHidden, viewOptions.foldersFirst, viewOptions.viewStyle));
				}
				java.lang.Object merged = actualObj.value;
				ViewOptions effective = (ViewOptions) (merged != null ? merged : style);
				ParseResult document = HtmlBuilder.buildNode(options);
				// Converts the built document with a kind-21 callback, whose result holds the HTML
				// node list and its warnings.
				ParseResult converted = (ParseResult) new MultiCallback(effective, (byte) 21).apply(document.value);
				java.lang.Object convertedNodes = converted.value;
				java.lang.Iterable documentMessages = document.messages;
				java.lang.Iterable convertedMessages = converted.messages;
				// Messages from building and from converting are merged so the caller sees both
				// sets.
				MapFactory messages = MapFactory.concat(MapFactory.of(documentMessages), MapFactory.of(convertedMessages));
				ArrayList list = HtmlBuilder.flatten(HtmlBuilder.filterList((java.util.List) convertedNodes, new DispatchFunction((byte) 7)));
				StringBuilder builder = new StringBuilder();
				int size = list.size();
				// Each filtered and flattened node appends its text to one builder, which forms
				// the returned string.
				while (i < size) {
					java.lang.Object node = list.get(i);
					i++;
					AppUtils.dumpTo((ValueCodec) node, builder);
				}
				java.lang.String r7 = builder.toString();
				return new ParseResult(r7, messages);
			}
			case 21: {
				ViewOptions viewOptions = (ViewOptions) obj2;
				DocumentElement document2 = (DocumentElement) obj;
				java.util.List docxStylespElements = document2.children;
				DefaultConfig2 context = new DefaultConfig2(viewOptions, docxStylespElements);
				Node mode = DefaultConfig2.flag;
				ArrayList results = (ArrayList) context.referencedComments;
				Collection bookmarkStarts = context.convertAll(document2.contents(), mode);
				// The note and comment lists are checked only after convertAll, so they reflect
				// the context's state once the body has been converted.
				java.util.List footnoteReferencesList = HtmlBuilder.mapList((ArrayList) context.noteReferences, new MultiCallback(document2, (byte) 14));
				Collection footnotesBodyChildren;
				// The footnote list and the comment list are each added only when non-empty. The
				// output order is body, then the notes in an ol, then the comments in a dl.
				if (footnoteReferencesList.isEmpty()) {
					footnotesBodyChildren = Collections.emptyList();
				} else {
					java.util.List re412 = HtmlBuilder.mapList(footnoteReferencesList, new ConfigFunction(context, (byte) 0));
					footnotesBodyChildren = Collections.singletonList(HtmlBuilder.element("ol", Collections.emptyMap(), re412));
				}
				Collection commentElementsIterable;
				if (results.isEmpty()) {
					commentElementsIterable = Collections.emptyList();
				} else {
					java.util.List commentElementsList = HtmlBuilder.filterList(results, new ConfigFunction(context, (byte) 1));
					commentElementsIterable = Collections.singletonList(HtmlBuilder.element("dl", Collections.emptyMap(), commentElementsList));
				}
				int commentElementsSize = bookmarkStarts.size();
				commentElementsSize += footnotesBodyChildren.size();
				commentElementsSize += commentElementsIterable.size();

				ArrayList children = new ArrayList(commentElementsSize);
				children.addAll(bookmarkStarts);
				children.addAll(footnotesBodyChildren);
				children.addAll(commentElementsIterable);
				HashSet bookmarkStartIds = (HashSet) context.warnings;

				return new ParseResult(children, bookmarkStartIds);
			}
			case 24:
				// Delegates to the wrapped matcher and turns its iterable result into a list.
				return MapFactory.toList((java.lang.Iterable) ((LongMatcher) obj2).apply(obj));
			// Builds a named note group from the reader's note type, the element's required id and
			// its loaded content.
			default: {
				NotesReader ab2 = (NotesReader) obj2;
				XmlElement2 s2 = (XmlElement2) obj;
				MergeResult loaded = ((LoadContext) ab2.target).load(s2.children);
				java.util.List nodes = loaded.first;
				java.lang.Iterable docxStylesasStrings = loaded.third;
				java.util.List list = (java.util.List) nodes;
				FileType rq = (FileType) ab2.type;
				java.lang.String id = s2.requireAttribute("w:id");

				return new ParseResult(new NamedGroup(rq, id, list), docxStylesasStrings);
			}
		}
	}

	@Override
	public boolean test(java.lang.Object file) {
		int b = this.kind;
		java.lang.Object bean = this.target;

		switch (b) {
			// Tests whether the archive reader has an entry with the given name.
			case 13:
				ByteMapReader au = (ByteMapReader) bean;
				java.lang.String fileEntry4 = (java.lang.String) file;
				return au.entries.containsKey(fileEntry4);
			// Otherwise target is a Class, and the test is an instance check, which is false for
			// null.
			default:
				return ((Class) bean).isInstance(file);
		}
	}

	/**
	 * Returns true only when the action was handled; unknown action names fall through to false.
	 */
	@Override
	public boolean matches(ActionArguments ll1) {
		TaggedHolder holder = (TaggedHolder) this.target;
		java.lang.String actionName = ll1.getName();
		PermissionHelper cl = AppImpl.permissionHelper;

		switch (actionName) {
			case "SetAVTransportURI": {
				java.lang.String currentUri = ll1.getArgument("CurrentURI");
				java.lang.String mimeType = "";
				java.lang.String bestUri;
				if (currentUri == null) {
					bestUri = "";
				} else {
					// Unescapes XML entities, replacing &amp; last so "&amp;lt;" becomes "&lt;"
					// and not "<".
					java.lang.String replace = currentUri.replace("&apos;", "'");
					replace = replace.replace("&quot;", "\"");
					replace = replace.replace("&gt;", ">");
					replace = replace.replace("&lt;", "<");
					bestUri = replace.replace("&amp;", "&");
				}

				TaggedHolder current = holder;
				if (!StringUtils2.isEmpty(bestUri)) {
					java.lang.String str2 = null;
					try {
						// A URI whose MIME type can't be decoded keeps the empty type.
						str2 = MimeTypes.decodeUri(bestUri);
					} catch (Throwable th) {

					}
					try {
						Class activityClass;
						android.content.Intent intent1;
						long currentTimeMillis;
						if (!StringUtils2.isEmpty(str2)) {
							mimeType = str2;
						}
						// A type flag value of 16384 opens the image viewer, and any other value
						// opens the player.
						if (FileUrlCheck.getTypeFlags(mimeType) == 16384L) {
							activityClass = ImageViewerActivity.class;
						} else {
							activityClass = PlayerActivity.class;
						}
						intent1 = new android.content.Intent(AppContext.appContext, activityClass);
						intent1.setPackage(AppContext.packageName());
						intent1.addFlags(805306368);
						intent1.putExtra("renderer", true);
						ViewUtils.startWith(intent1, IoUtils.toFile(bestUri, false), mimeType, true);

						Activity mainActivity = AppContext.mainActivity;
						if (mainActivity == null) {
							mainActivity = null;
						}

						// When a player is already in front and the new target is also the player,
						// the old one is finished. The new one is started from it with no
						// transition, so playback appears to switch in place.
						if (activityClass == PlayerActivity.class && (mainActivity instanceof PlayerActivity) && DeviceInfo.isEnabled()) {
							try {
								mainActivity.finish();
							} catch (Throwable th2) {

							}

							ViewUtils.startActivity(mainActivity, intent1, null);
							mainActivity.overridePendingTransition(0, 0);
						} else {
							ViewUtils.startActivity(AppContext.appContext, intent1, null);
						}

						// Polls every 500 ms until the renderer helper reports prepared or 10 s
						// pass. After a timeout the holder is still stored if a helper exists.
						currentTimeMillis = java.lang.System.currentTimeMillis();

						// wait up to ten seconds for the renderer to become ready
						while (true) {
							PermissionHelper latest = AppImpl.permissionHelper;
							if (latest != null && latest.isPrepared
									|| java.lang.System.currentTimeMillis() - currentTimeMillis >= 10000L) {
								PermissionHelper renderer = AppImpl.permissionHelper;
								if (renderer != null) {
									renderer.tag = current;
									return true;
								}
								break;
							}

							try {
								Thread.sleep(500L);
							} catch (java.lang.Throwable th3) {

							}
						}
					} catch (java.lang.Throwable th4) {
						// Any failure while starting is logged and shown as a toast with the stack
						// trace, and the action reports false.
						java.lang.String trace = StringUtils2.stackTraceOf(th4);
						AppLogger.errorTagged("START_ACTIVITY", trace);
						ToastUtils.show(trace);
					}
				}
				return false;
			}
			case "Seek": {
				ll1.getArgument("Unit");
				double parseTime = DlnaRenderer.parseTime(ll1.getArgument("Target"));
				if (cl == null) {
					return false;
				}
				PermissionHelper playback = cl;
				// The parsed target is scaled by 1000, so 1.5 becomes 1500.0 for the seek task.
				double position = parseTime * 1000.0d;
				PlayerHolder holder2 = playback.playerHolder;
				// Seek, Stop, Play and Pause post their work to the player's handler and succeed
				// only if a player holder exists.
				if (holder2 != null) {
					((Handler) holder2.handler).post(new PlayerSeekTask(holder2, position));
					return true;
				}
				return false;
			}
			case "Stop": {
				if (cl == null) {
					return false;
				}
				PlayerHolder holder2 = cl.playerHolder;
				if (holder2 != null) {
					((Handler) holder2.handler).post(() -> ((PlayerActivity) holder2.activity).stopPlayback());
					return true;
				}
				return false;
			}
			case "Play": {
				AppContext.parseIntOr(1, ll1.getArgument("Speed"));
				if (cl == null) {
					return false;
				}

				PermissionHelper playback = cl;

				PlayerHolder holder2 = playback.playerHolder;
				// Play posts the shared task with false and Pause posts it with true.
				if (holder2 != null) {
					((Handler) holder2.handler).post(new DispatchRunnable3(holder2, false, (byte) 5));
					return true;
				}

				return false;
			}
			case "GetProtocolInfo":
				// Advertises http-get delivery for any audio, video or image type.
				ll1.findArgument("Sink").setValue("http-get:*:audio/*:*,http-get:*:video/*:*,http-get:*:image/*:*");
				return true;
			case "SetVolume":
				if (cl == null) {
					return false;
				}
				ll1.getArgument("Channel");
				AppContext.parseIntOr(0, ll1.getArgument("DesiredVolume"));
				return false;
			case "SetMute":
				if (cl == null) {
					return false;
				}
				ll1.getArgument("Channel");
				"1".equals(ll1.getArgument("DesiredMute"));
				return false;
			case "Pause": {
				if (cl == null) {
					return false;
				}
				PlayerHolder holder2 = cl.playerHolder;
				if (holder2 != null) {
					((Handler) holder2.handler).post(new DispatchRunnable3(holder2, true, (byte) 5));
					return true;
				}
				return false;
			}
		}

		return false;
	}

	/**
	 * Saves one image into the target directory under a name of the form millis_counter.ext, with
	 * jpg used when the content type gives no extension.
	 */
	@Override
	public java.util.Map convert(ConverterPair v) throws java.io.IOException {
		java.io.File file = (java.io.File) this.target;
		java.lang.String ext = MimeTypes.extensionOf((java.lang.String) v.second);
		java.lang.String extension = StringUtils2.isEmpty(ext)
				? "jpg"
				: ext;
		StringBuilder sb = new StringBuilder();
		sb.append(java.lang.System.currentTimeMillis());
		sb.append("_");
		sb.append(imageCounter.getAndIncrement());
		sb.append(".");
		sb.append(extension);
		java.lang.String name = sb.toString();
		try {
			// Copies the image through a 262144-byte buffer.
			StreamCopier.copyToStream(((ImageRelation) v.first).source.openStream2(),
					IoUtils3.openOutput(new java.io.File(file, name), false),
					262144);
		} catch (Throwable unused) {
			// A failed copy deletes the partial file before rethrowing it as an IOException.
			new java.io.File(file, name).delete();
			throw new java.io.IOException(unused);
		}
		// The single map entry renders as class="lazy-load" data-src="./name", pointing at the
		// saved file by a relative path.
		return Collections.singletonMap("class=\"lazy-load\" data-src", "./" + name);
	}

	/**
	 * Pairs target with the style value and files the pair under the list chosen by kind: 8
	 * pending, 9 ready, 10 active, and any other kind retired.
	 */
	@Override
	public void accept(java.lang.Object obj, java.lang.Object obj2) {
		byte b = this.kind;
		java.lang.Object obj3 = this.target;

		switch (b) {
			case 8: {
				Diagnostics5 ab = (Diagnostics5) obj3;
				Styles styles = (Styles) obj;
				ResultPair pp = new ResultPair(ab, (StyleValue) obj2);
				styles.pending.add(pp);
				break;
			}
			case 9: {
				StyleKey tb = (StyleKey) obj3;
				Styles styles = (Styles) obj;
				ResultPair pp = new ResultPair(tb, (StyleValue) obj2);
				styles.ready.add(pp);
				break;
			}
			case 10: {
				StyleKey tb = (StyleKey) obj3;
				Styles styles = (Styles) obj;
				ResultPair pp = new ResultPair(tb, (StyleValue) obj2);
				styles.active.add(pp);
				break;
			}
			default: {
				StyleFilter filter = (StyleFilter) obj3;
				Styles styles = (Styles) obj;
				ResultPair pp = new ResultPair(filter, (StyleValue) obj2);
				styles.retired.add(pp);
				break;
			}
		}

	}

	/**
	 * Rewrites the archive and logs the new entry. A cancelled task raises InterruptedException,
	 * which the same catch turns into the failed toast.
	 */
	@Override
	public void onResult(ByteProgressListener t) {
		AbstractFileSystem zl = (AbstractFileSystem) this.target;
		try {
			boolean stillRunning = false;
			FileEntry7 rp = zl.rewrite(t);
			DeviceInfo.added(rp);
			AppLogger.debugTagged("HUB", "Rewrote successfully." + rp);
			if (!TaskRunner.isCancelled()) {
				stillRunning = true;
			}
			if (!stillRunning) {
				throw new InterruptedException();
			}
			ToastUtils.show(R.string.done);
		} catch (Throwable th) {
			AppLogger.errorFormat("HUB", "REWRITE", StringUtils2.stackTraceOf(th));
			// Error code 6 from a check shows the corrupted-archive message instead of the generic
			// failure.
			if ((th instanceof CheckException) && ((CheckException) th).errorCode == 6) {
				ToastUtils.show(R.string.corrupted_archive_file);
			} else {
				ToastUtils.show(R.string.failed);
			}

		}
	}

	@Override
	public void accept(FileEntry7 rp, FileEntry7 rp2) {
		ArchiveJob m = (ArchiveJob) this.target;
		// Folders skip the size comparison; a file whose sizes differ, or a cancelled job, is not
		// checked.
		if ((!rp.isFolder() && rp.sizeBytes != rp2.sizeBytes) || m.isCancelled()) {
			return;
		}
		FileUrlCheck.check(rp);
	}

	/**
	 * Joins the formatted items from the nearest item provider with no separator, using an empty
	 * list when there is no provider.
	 */
	@Override
	public java.lang.Object get() {
		Class<ItemSource2> providerClass = ItemSource2.class;
		Element3 context = (Element3) this.target;
		NullableValue provider = ContextLookup.find(providerClass, context);
		boolean present = provider.isPresent();
		NullableValue separator = NullableValue.EMPTY;
		NullableValue items = !present ? separator : NullableValue.of(((ItemSource2) provider.value).getItems());
		java.lang.Object fallback = Collections.EMPTY_LIST;
		java.lang.Object itemsValue = items.value;
		java.util.List list = (java.util.List) (itemsValue != null ? itemsValue : fallback);
		NullableValue marker = ContextLookup.find(ParagraphNode.class, context);
		// Inside a paragraph node the text gets "\n\n" appended; otherwise the suffix is empty.
		if (marker.isPresent()) {
			ParagraphNode found = (ParagraphNode) marker.value;
			separator = NullableValue.of("\n\n");
		}
		java.lang.Object separatorValue = separator.value;
		java.lang.String suffix = (java.lang.String) (separatorValue == null ? "" : separatorValue);
		DispatchFunction formatter = new DispatchFunction((byte) 14);
		return StringUtils2.joinWith("", new IterableAdapter(list, formatter, (byte) 2)).concat(suffix);
	}

	/**
	 * Saves the settings of the viewer held by the menu listener: kind 7 the content viewer, kind
	 * 15 the e-book reader, and any other kind the image viewer.
	 */
	@Override
	public void run() {
		int b = this.kind;
		MenuClickListener mn = (MenuClickListener) this.target;
		switch (b) {
			case 7:
				((ContentViewerActivity) mn.activity).savePrefs();
				return;
			case 15:
				((EBookReaderActivity) mn.activity).saveSettings();
				return;
			default:
				((ImageViewerActivity) mn.activity).saveSettings();
				return;
		}
	}

}
