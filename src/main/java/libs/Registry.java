/*
 * The constructor picks one of two roles that share the same fields. With no arguments it is a
 * file-operation queue: pending lists ArchiveJob entries, futures holds each submitted Future,
 * body holds a JobExecutor created by submit2, and the helpers post, update and cancel
 * notifications keyed by job id. With four arguments it is an HTTP/1.1 exchange that reads from a
 * BufferedSource and writes to a RealBufferedSink. In that role state tracks steps: writeRequest
 * 0→1, createStream 1→2, getResponse accepts 1 or 3 and leaves 3 after a 100 response or 4
 * otherwise, and opening a body moves 4→5. Out-of-order calls are reported through ErrorThrower.
 */
package libs;

import android.app.Notification;
import android.app.PendingIntent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.OperationService;

import java.io.EOFException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs queued file operations on a thread pool and keeps their notifications up to date.
 * Built with a connection instead, it writes HTTP/1.1 requests and reads HTTP/1.1 responses;
 * both uses share the same fields.
 */
public final class Registry implements Transport2
{

    /**
     * Queue role: an AtomicInteger starting at 0. HTTP role: the HttpClientConfig. No method in
     * this class reads it back.
     */
    public final java.lang.Object counter;
    /**
     * Queue role: a synchronized list of ArchiveJob. HTTP role: the RealConnection used by cancel,
     * write, getState and the end-of-stream message.
     */
    public final java.lang.Object pending;
    /**
     * Queue role: a synchronized set of submitted Futures. HTTP role: the BufferedSource that
     * readLine reads from.
     */
    public final java.lang.Object futures;
    /**
     * Queue role: the configured pool size. HTTP role: the exchange step, 0 to 5, checked before
     * each codec step.
     */
    public int state;
    /**
     * Queue role: time in milliseconds of the last notification refresh; it starts at 0, so the
     * first updateNotification call always posts. HTTP role: the remaining allowance for status
     * and header lines.
     */
    public long bytesRemaining;
    /**
     * Queue role: the JobExecutor, null until the first submit2. HTTP role: the RealBufferedSink
     * for the request.
     */
    public java.lang.Object body;

    public Registry()
    {
        this.counter = new AtomicInteger(0);

        // The wrappers make single calls thread-safe; iteration and compound steps below still
        // lock the collection itself.
        pending = Collections.synchronizedList(new ArrayList());
        futures = Collections.synchronizedSet(new HashSet());
        // The pool size is cached on the settings object, so preferences are read only while that
        // cache is still null.
        SettingsStore settings = AppImpl.settings;
        Integer poolSize = settings.operationPoolSize;
        if (poolSize == null) {
            int i;
            // The default is 3 threads on high-end devices and 2 otherwise. The preference is
            // stored as a string, and the same default is passed to parseIntOr.
            if (DeviceInfo.isHighEndDevice()) {
                i = 3;
            } else {
                i = 2;
            }
            poolSize = AppContext.parseIntOr(i, settings.preferences.getString("operation_poll_size", "" + i));
            settings.operationPoolSize = poolSize;
        }
        // From here on, state holds the pool size, not an HTTP step.
        state = poolSize;
    }

    /**
     * Refreshes a Notification.Builder job notification. It sets the sub text to the job number
     * and status, and the content text to the progress text plus the current name. It re-adds the
     * buttons when their count is wrong, then passes i and flag to setProgressValue. Callers pass
     * true as flag at start and when the total is 0.
     */
    public static void applyBuilderProgress(android.content.Context context, ArchiveJob element, int i, boolean flag)
    {
        int j = ((ArchiveJob) (element)).action;
        int k = ((ArchiveJob) (element)).id;
        // formatProgress gives the progress/total text. A percentage is appended only while
        // progress does not exceed total.
        java.lang.String s1 = OperationProgressDialog.formatProgress(((ArchiveJob) (element)).progress, ((ArchiveJob) (element)).total, false, ((ArchiveJob) (element)).useAlt);
        java.lang.String s = s1;
        if (((ArchiveJob) (element)).total >= ((ArchiveJob) (element)).progress)
        {
            int l = 0;
            int i1;
            // Percent is integer division, clamped for display to 1..99 at the edges. Example: 250
            // of 1000 shows 25%, 5 of 1000 computes 0 and shows 1%, and total 0 with progress 0
            // also shows 1%.
            if (((ArchiveJob) (element)).total > 0L)
                i1 = (int) ((((ArchiveJob) (element)).progress * 100L) / ((ArchiveJob) (element)).total);
            else
                i1 = 0;
            if (i1 > 100)
                l = 99;
            else if (i1 >= 1)
                l = i1;
            else
                l = 1;
            s = (new StringBuilder(s1)).append(" ").append(l).append("%").toString();
        }
        // The sub text reads "#<id>  <status>" and is set only where DeviceInfo.supportsSubText()
        // allows it.
        java.lang.String s2 = new StringBuilder(StringBuilders.concat("#", k, "  ")).append(((ArchiveJob) (element)).statusText).toString();
        if (DeviceInfo.supportsSubText())
            NotificationHelper.setSubText((android.app.Notification.Builder) ((ArchiveJob) (element)).notification, s2);
        // The content text is the progress text, two spaces, then the job's current name.
        NotificationHelper.setContentText(((ArchiveJob) (element)).notification, StringUtils.joinWith(s, "  ").append(((ArchiveJob) (element)).currentName).toString());
        int k1 = 0;
        int j1;
        int i2;
        try
        {
            // Counts the builder's existing buttons by reading its mActions field reflectively.
            // Any failure counts as zero, which forces the buttons to be added again.
            java.util.List list = (java.util.List) ByteOrder2.getField(((ArchiveJob) (element)).notification, "mActions");
            if (list != null)
                j1 = list.size();
            else
                j1 = 0;
        }
        catch(Throwable throwable)
        {
            j1 = k1;
        }
        // i2 is nonzero when the button count does not match the mode: useAlt expects two buttons
        // (pause/resume and stop), otherwise one (stop). Example: useAlt with one existing action
        // gives 2, and both buttons are added.
        if (!((ArchiveJob) (element)).useAlt && j1 != 1 || ((ArchiveJob) (element)).useAlt && j1 != 2)
            if (((ArchiveJob) (element)).useAlt)
                i2 = 2;
            else
                i2 = 1;
        else
            i2 = 0;
        if (i2 != 0)
            if (((ArchiveJob) (element)).useAlt)
            {
                // The pause/resume button follows the job's paused flag, so a paused job shows
                // Resume.
                NotificationHelper.addActions(((ArchiveJob) (element)).notification, new NotificationAction[] { buildPauseResumeAction(context, k, ((ArchiveJob) (element)).paused), buildStopAction(context, k) });
            } else
            {
                NotificationHelper.addActions(((ArchiveJob) (element)).notification, new NotificationAction[] { buildStopAction(context, k) });
            }
        try
        {
            // Progress errors are logged with the percent and flag instead of thrown, so a
            // notification problem does not interrupt the caller.
            NotificationViewCompat.setProgressValue((android.app.Notification.Builder) ((ArchiveJob) (element)).notification, i, flag);
        }
        catch(Throwable throwable1)
        {
            AppLogger.errorTagged("QueueHelper", (new StringBuilder()).append("Percent:").append(i).append(", ").append(flag).append(" > ").append(StringUtils2.stackTrace(throwable1)).toString());
        }
    }

    /**
     * Uses the job id, the same id under which its notifications are posted.
     */
    public static void cancelNotification(ArchiveJob archivejob)
    {
        NotificationHelper.cancel(archivejob.id);
    }

    /**
     * Replaces the progress notification with a final one. The icon shows failure when flag is
     * true, and the text reads "#<id>:  s1". Tapping opens BrowseActivity, with the file as data
     * when it is local.
     */
    public static void showResultNotification(java.lang.String s, java.lang.String s1, ArchiveJob archivejob, boolean flag, FileEntry7 fileentry)
    {
        // A job that never had a notification gets no result notification.
        if (archivejob.notification == null)
            return;
        int i;
        android.content.Intent intent;
        android.app.PendingIntent pendingintent;
        if (flag)
            i = IconRes.notification_task_failed;
        else
            i = IconRes.notification_task_done;
        intent = new android.content.Intent(AppContext.appContext, BrowseActivity.class);
        intent.setPackage(AppContext.packageName());
        if (fileentry != null && fileentry.isLocal)
            ViewUtils.setIntentData(intent, DeviceInfo.requiresContentUri() ? FileProvider.buildUri(fileentry) : fileentry.getUri());
        NotificationHelper.cancel(archivejob.id);
        // Request code 0 is shared by every result notification.
        pendingintent = PendingIntent.getActivity(AppContext.appContext, 0, intent, ViewUtils.pendingFlags(0x40000000));
        NotificationHelper.notify(archivejob.id, NotificationHelper.createNotification(AppContext.appContext, i, "", s, (new StringBuilder()).append("#").append(archivejob.id).append(":  ").append(s1).toString(), null, true, false, flag, pendingintent, 0, true, true, "CH_COMMON"));
    }

    /**
     * Builds a button that sends action_thread_pause_resume with the job id to OperationService. A
     * true flag means the job is paused, so the button shows the resume icon and label.
     */
    public static NotificationAction buildPauseResumeAction(android.content.Context context, int i, boolean flag)
    {
        android.content.Intent intent = new android.content.Intent(context, OperationService.class);
        intent.setPackage(AppContext.packageName());
        intent.setAction("action_thread_pause_resume");
        intent.putExtra("thread_id", i);
        int j;
        java.lang.CharSequence charsequence;
        android.app.PendingIntent pendingintent;
        if (flag)
            j = IconRes.ntf_resume;
        else
            j = IconRes.ntf_pause;
        charsequence = LocaleHelper.getString(flag ? R.string.resume : R.string.pause);
        // Using the job id as the request code keeps each job's PendingIntent distinct, so one
        // job's button does not replace another's.
        pendingintent = PendingIntent.getService(context, i, intent, ViewUtils.pendingFlags(0x8000000));
        return new NotificationAction(j, charsequence, pendingintent);
    }

    /**
     * Same pattern as the pause/resume button, sending action_thread_stop with the abort label.
     */
    public static NotificationAction buildStopAction(android.content.Context context, int i)
    {
        android.app.PendingIntent pendingintent;
        java.lang.CharSequence charsequence;
        android.content.Intent intent = new android.content.Intent(context, OperationService.class);
        intent.setPackage(AppContext.packageName());
        intent.setAction("action_thread_stop");
        intent.putExtra("thread_id", i);
        charsequence = LocaleHelper.getString(R.string.abort);
        pendingintent = PendingIntent.getService(context, i, intent, ViewUtils.pendingFlags(0x8000000));

        return new NotificationAction(IconRes.ntf_cancel, charsequence, pendingintent);
    }

    /**
     * Replaces the job's notification with a "not enough free space" alert. Tapping opens
     * BrowseActivity with action_thread_no_space, and the alert carries pause/resume and stop
     * buttons.
     */
    public static void showNoSpaceNotification(android.content.Context context, ArchiveJob element)
    {

        int i = ((ArchiveJob) (element)).id;
        NotificationHelper.cancel(i);
        android.content.Intent intent = new android.content.Intent(context, BrowseActivity.class);
        intent.setPackage(AppContext.packageName());
        intent.setAction("action_thread_no_space");
        intent.putExtra("thread_id", i);
        java.lang.String s = LocaleHelper.getString(R.string.not_enough_free_space);
        java.lang.Object notification = NotificationHelper.createNotification(context, IconRes.notification_task, s, s, LocaleHelper.getString(R.string.click_to_see_options_dialog), null, false, true, true, PendingIntent.getActivity(context, i, intent, ViewUtils.pendingFlags(0)), 0, true, true, "CH_COMMON");
        NotificationHelper.addActions(notification, buildPauseResumeAction(context, i, ((ArchiveJob) (element)).paused), buildStopAction(context, i));

        NotificationHelper.notify(i, notification);
    }






    /**
     * Writes the request line s, then each header as "name: value", each line ending in CRLF, then
     * a blank CRLF line that closes the header block. It is allowed only in state 0 and leaves
     * state 1, after which a body sink or response read may follow.
     */
    public void writeRequest(HeaderValidator headerValidator, java.lang.String s) {
        RealBufferedSink sink = (RealBufferedSink) this.body;
        if (this.state == 0) {
            sink.writeString(s).writeString("\r\n");
            int size = headerValidator.size();
            for (int i = 0; i < size; i++) {
                sink.writeString(headerValidator.name(i)).writeString(": ").writeString(headerValidator.value(i)).writeString("\r\n");
            }
            sink.writeString("\r\n");
            this.state = 1;
            return;
        }
        // Any other state is reported with the prefix "state: ".
        ErrorThrower.throwIllegalStateWithCode(this.state, "state: ");
    }

    /**
     * Reads header lines up to the first empty line.
     */
    public HeaderValidator readHeaders() throws EOFException {
        HttpHeaders headers = new HttpHeaders();
        while (true) {
            // Each line is read against the shared bytesRemaining allowance, so the whole header
            // block counts toward one limit.
            java.lang.String line = readLine();
            if (line.length() == 0) {
                return new HeaderValidator(headers);
            }
            // The colon search starts at index 1, so a line starting with ':' is not split at 0.
            // That line goes to the next branch, which drops the leading colon and uses an empty
            // name. Example: "Host:x" gives name "Host" and value "x", passed to add as is.
            int indexOf = line.indexOf(":", 1);
            if (indexOf != -1) {
                java.lang.String substring = line.substring(0, indexOf);
                indexOf++;
                headers.add(substring, line.substring(indexOf));
            } else if (line.startsWith(":")) {
                headers.add("", line.substring(1));
            } else {
                // A line with no colon is kept whole under an empty name.
                headers.add("", line);
            }
        }
    }

    /**
     * Shuts down the thread pool without waiting for active tasks to complete.
     */
    public synchronized void shutdown()
    {
        // Holds the same lock as submit2, so shutdown cannot interleave with executor creation. A
        // null executor means nothing was submitted, and the queued tasks returned by shutdownNow
        // are discarded.
        try
        {
            ThreadPoolExecutor executor = (JobExecutor) body;
            if (executor != null)
                executor.shutdownNow();
        }
        catch (Throwable t)
        {
            AppLogger.errorTagged("QueueHelper", "Shutdown error!");
        }
    }

    @Override
    public long getLength(Response arg0) {
        // Returns 0 when the response has no body, -1 for chunked transfer encoding, and otherwise
        // the value from contentLength.
        if (!HttpHeaderParser.hasBody(arg0)) {
            return 0L;
        }
        if ("chunked".equalsIgnoreCase(arg0.header("Transfer-Encoding"))) {
            return -1L;
        }
        return HttpHeaderParser.contentLength(arg0);
    }

    /**
     * start and finish only flush the sink; neither closes it.
     */
    @Override
    public void start() {
        ((RealBufferedSink) this.body).flush();
    }

    @Override
    public void finish() {
        ((RealBufferedSink) this.body).flush();
    }

    @Override
    public void cancel() {
        // Closing the socket ends any read or write blocked on it. When there is no connection,
        // nothing is done.
        RealConnection connection = (RealConnection) this.pending;
        if (connection != null) {
            IoUtils2.closeQuietly(connection.socket);
        }
    }

    /**
     * Returns a new source for reading the HTTP response body.
     */
    @Override
    public Source lookup(Response arg0) {
        // Even an empty body goes through openFixedBody, so it still needs state 4 and moves it to
        // 5.
        if (!HttpHeaderParser.hasBody(arg0)) {
            return openFixedBody(0L);
        }
        if ("chunked".equalsIgnoreCase(arg0.header("Transfer-Encoding"))) {
            // A chunked body needs state 4, moves it to 5, and gives the request URL to
            // ChunkedSource.
            Request2 content = arg0.request.url;
            int i = this.state;
            if (i != 4) {
                ErrorThrower.throwIllegalStateWithCode(i, "state: ");
                return null;
            }
            this.state = 5;
            return new ChunkedSource(this, content);
        }
        // A known length gives a fixed-length source.
        long content = HttpHeaderParser.contentLength(arg0);
        if (content != -1) {
            return openFixedBody(content);
        }
        int i = this.state;
        if (i != 4) {
            ErrorThrower.throwIllegalStateWithCode(i, "state: ");
            return null;
        }
        // With neither chunked encoding nor a length, the body ends only when the server closes
        // the connection, so the connection takes no new exchanges and the body is read to end of
        // stream.
        this.state = 5;
        ((RealConnection) this.pending).noNewExchanges();
        return new CachedStreamReader(this);
    }

    @Override
    public Sink createStream(Request arg0, long arg1) {
        MapHelper requestBody = arg0.body;
        // Chunked bodies and bodies of known length (arg1 not -1) both need state 1 and move it to
        // 2; they differ only in the sink that wraps this codec.
        if ("chunked".equalsIgnoreCase(arg0.headers.get("Transfer-Encoding"))) {
            int i = this.state;
            if (i != 1) {
                ErrorThrower.throwIllegalStateWithCode(i, "state: ");
                return null;
            }
            this.state = 2;
            return new ChunkedBodySink(this);
        }
        if (arg1 != -1) {
            int i = this.state;
            if (i != 1) {
                ErrorThrower.throwIllegalStateWithCode(i, "state: ");
                return null;
            }
            this.state = 2;
            return new SinkAdapter(this);
        }
        // With neither, the server could not tell where the body ends, so the call fails.
        ErrorThrower.throwIllegalState("Cannot stream a request body without chunked encoding or a known content length!");
        return null;
    }

    @Override
    public void write(Request arg0) {
        // The proxy type comes from the connection's route, so this needs the HTTP role with a
        // connection set.
        Proxy.Type type = ((RealConnection) this.pending).route.proxy.type();
        StringBuilder requestLine = new StringBuilder(arg0.method);
        requestLine.append(' ');
        Request2 url = arg0.url;
        // Through a plain HTTP proxy the request line carries the full URL
        if (!url.scheme.equals("https") && type == Proxy.Type.HTTP) {
            requestLine.append(url);
        } else {
            // Otherwise the request line carries what buildRequestPath returns. Through an HTTP
            // proxy for an http URL the line is instead "METHOD <full url> HTTP/1.1".
            requestLine.append(PathUtils.buildRequestPath(url));
        }
        writeRequest(arg0.headers, requestLine.append(" HTTP/1.1").toString());
    }

    /**
     * Parses the status line and headers of a response. Returns null for an interim 100 response
     * when {@code arg0} is set.
     */

    @Override
    public ResponseBuilder getResponse(boolean arg0) throws java.io.IOException
    {

        // Accepts state 1, once the request is written, or state 3, once a 100 response has been
        // read.
        if (this.state != 1 && this.state != 3) {
            ErrorThrower.throwIllegalStateWithCode(this.state, "state: ");
            return null;
        }
        try {
            // The status line and headers are both read through readLine and draw on the same
            // allowance.
            ConnectionInfo statusLine = ConnectionInfo.parseStatusLine(readLine());
            int i = statusLine.code;
            ResponseBuilder builder = new ResponseBuilder();
            builder.protocol = (HttpProtocol) statusLine.target;
            builder.code = i;
            builder.message = (java.lang.String) statusLine.name;
            builder.headers = readHeaders();
            // When arg0 is set, a 100 response returns null and leaves state unchanged, so the
            // caller can send the body and call again.
            if (arg0 && i == 100) {
                return null;
            }
            // A 100 read without arg0 sets state 3 so the final response can be read next; any
            // other code sets 4 so a body source can be opened.
            if (i == 100) {
                this.state = 3;
            } else {
                this.state = 4;
            }
            return builder;
        } catch (EOFException e) {
            java.lang.String address;
            RealConnection connection = (RealConnection) this.pending;
            if (connection != null) {
                Request2 content = connection.route.address.url;
                UrlBuilder url = null;
                try {
                    UrlBuilder parsed = new UrlBuilder((byte) 0);
                    parsed.parse(content, "/...");
                    url = parsed;
                } catch (IllegalArgumentException unused) {
                    // an unparsable address leaves url null
                }
                url.userOrBody = Request2.percentEncode("", 0, 0, " \"':;<=>@[]^`{}|/\\?#", false, false, false, true);
                url.passwordOrSource = Request2.percentEncode("", 0, 0, " \"':;<=>@[]^`{}|/\\?#", false, false, false, true);
                address = url.build().url;
            } else {
                address = "unknown";
            }
            // sneakyThrow never returns, so the outer throw is never reached; it only lets the
            // method end without a return value.
            throw sneakyThrow(ViewUtils.createIOException("unexpected end of stream on " + address, e));
        }
    }

    /**
     * Meaningful only in the HTTP role, where pending holds the connection.
     */
    @Override
    public RealConnection getState() {
        return (RealConnection) this.pending;
    }
    /**
     * Inserts at index 0, so findTask and findPendingTasks meet the most recently added job first.
     */
    public void addFirst(ArchiveJob element)
    {
        synchronized(pending)
        {
            ((java.util.List)pending).add(0, element);
        }
    }


    /**
     * Creates a new JobExecutor when there is none or the old one was shut down or terminated,
     * clearing the old futures first. Method-level locking keeps two callers from creating two
     * executors. The job is not added to pending here; addFirst does that.
     */
    public synchronized void submit2(ArchiveJob element)
    {
        if(body == null || ((JobExecutor)body).isShutdown() || ((JobExecutor)body).isTerminated())
        {
            synchronized(futures)
            {
                ((java.util.Set)futures).clear();
            }
            body = new JobExecutor(this);
        }
        // The job keeps its own Future so cancelTask can remove it from futures.
        element.future = ((JobExecutor)body).submit(element);
        synchronized(futures)
        {
            ((java.util.Set)futures).add(element.future);
        }
    }

    /**
     * Posts the first notification for an active job; tapping opens BrowseActivity with
     * action_thread_operation_dialog. The builder form gets text and buttons from
     * applyBuilderProgress. The custom-view form gets clickable pause/resume and stop images, or
     * only the stop slot with the task icon where clicks are unsupported.
     */
    public void showTaskNotification(android.content.Context context, ArchiveJob element)
    {
        if(!element.active)
        {
            return;
        }
        int i = element.id;
        NotificationHelper.cancel(i);
        android.content.Intent intent = new android.content.Intent(context, BrowseActivity.class);
        intent.setPackage(AppContext.packageName());
        intent.setAction("action_thread_operation_dialog");
        intent.putExtra("thread_id", i);
        PendingIntent pendingintent = PendingIntent.getActivity(context, i, intent, ViewUtils.pendingFlags(0x40000000));
        int j = IconRes.notification_task;
        // createNotification may return either a builder or a Notification with a custom content
        // view; the branches below handle each.
        element.notification = NotificationHelper.createNotification(context, j, element.statusText, element.statusText, null, null, false, true, false, pendingintent, ResourceIds.notification_progress, true, true, "CH_COMMON");

        if(NotificationHelper.isBuilder(element.notification))
        {
            applyBuilderProgress(context, element, 0, true);
        } else
        if(DeviceInfo.supportsRemoteViewClicks())
        {
            // Both custom-view buttons go to OperationService with the job id as request code, and
            // the pause/resume icon follows the paused flag.
            android.content.Intent intent1 = new android.content.Intent(context, OperationService.class);
            intent1.setPackage(AppContext.packageName());
            intent1.setAction("action_thread_pause_resume");
            intent1.putExtra("thread_id", i);
            ((Notification) element.notification).contentView.setViewVisibility(R.id.notification_pause_resume, 0);
            int k;
            java.lang.Object obj;
            if(element.paused)
            {
                k = IconRes.ntf_resume;
            } else
            {
                k = IconRes.ntf_pause;
            }
            ((Notification) element.notification).contentView.setImageViewBitmap(R.id.notification_pause_resume, ThemeUtils.decodeResourceBitmap(k, null, false));
            ((Notification) element.notification).contentView.setOnClickPendingIntent(R.id.notification_pause_resume, PendingIntent.getService(context, i, intent1, ViewUtils.pendingFlags(0x8000000)));
            obj = new android.content.Intent(context, OperationService.class);
            ((android.content.Intent) (obj)).setPackage(AppContext.packageName());
            ((android.content.Intent) (obj)).setAction("action_thread_stop");
            ((android.content.Intent) (obj)).putExtra("thread_id", i);
            ((Notification) element.notification).contentView.setImageViewBitmap(R.id.notification_stop, ThemeUtils.decodeResourceBitmap(IconRes.ntf_stop, null, false));
            ((Notification) element.notification).contentView.setOnClickPendingIntent(R.id.notification_stop, PendingIntent.getService(context, i, ((android.content.Intent) (obj)), ViewUtils.pendingFlags(0x8000000)));
        } else
        {
            ((Notification) element.notification).contentView.setViewVisibility(R.id.notification_pause_resume, 8);
            ((Notification) element.notification).contentView.setImageViewBitmap(R.id.notification_stop, ThemeUtils.decodeResourceBitmap(IconRes.notification_task, null, false));
        }
        // Posting happens in updateNotification. Its one-second limit uses a single timestamp for
        // all jobs, so this first post can be skipped if another job refreshed less than a second
        // ago.
        updateNotification(context, element);
    }

    /**
     * Toggles a job between paused and running. It flips the notification's pause/resume control
     * first, then calls begin on a paused job or pause on a running one. An unknown or inactive id
     * does nothing.
     */
    private void resumeTask_(OperationService operation, int taskId)
    {
        ArchiveJob element;
        element = findTask(taskId);
        if(element == null || !element.active)
        {
            return;
        }
        // A job tied to a source filesystem (prefix) or a root filesystem is toggled only when
        // that filesystem is found and ready or accessible; otherwise the call returns quietly.
        if(!StringUtils2.isEmpty(element.prefix))
        {
            AbstractFileSystem sourceFileSystem = EncryptionChecker.get(element.prefix);
            if(sourceFileSystem == null || sourceFileSystem.isReady() == false)
            {
                return;
            }
        }

        if(!StringUtils2.isEmpty(element.rootPath))
        {
            AbstractFileSystem filesystem = EncryptionChecker.get(element.rootPath);
            if(filesystem == null || AbstractFileSystem.isAccessible(filesystem) == false)
            {
                return;
            }
        }

        // A null operation skips the notification update but still toggles the job.
        if(operation !=null)
        {
            if (element.notification != null)
            {
                if (NotificationHelper.isBuilder(element.notification))
                {
                    // The button uses the inverted paused flag because the job's state flips just
                    // below.
                    NotificationHelper.addActions(element.notification,
                            new NotificationAction[]{
                                    buildPauseResumeAction(operation, element.id, !element.paused),
                                    buildStopAction(operation, element.id)});
                } else
                {
                    // The same inversion applies to the custom view: a paused job about to run
                    // gets the pause icon.
                    int j = element.paused ? IconRes.ntf_pause : IconRes.ntf_resume;
                    ((Notification) element.notification).contentView.setImageViewBitmap(R.id.notification_pause_resume, ThemeUtils.decodeResourceBitmap(j, null, false));
                }
                NotificationHelper.notify(element.id, element.notification);
            }
        }


        if (element.paused)
            element.begin();
        else
            element.pause();


    }

    /**
     * Locks this object, the same lock used by submit2, cancelTask, activeCount and shutdown.
     */
    public void resumeTask(OperationService operation, int taskId)
    {
        synchronized (this)
        {
            resumeTask_(operation, taskId);
        }
    }

    /**
     * Asks the user about a name conflict. The notification opens BrowseActivity with
     * action_thread_file_exists, the source URI as data, and extras for the job id, whether the
     * source is a folder, and both paths. Nothing is shown when no task is queued or running.
     */
    public void showFileExistsNotification(android.content.Context context, FileEntry7 src, FileEntry7 dest, ArchiveJob element)
    {
        if (activeCount() <= 0) {
            return;
        }
        int i = element.id;
        NotificationHelper.cancel(i);
        android.content.Intent intent = new android.content.Intent(context, BrowseActivity.class);
        intent.setPackage(AppContext.packageName());
        intent.setAction("action_thread_file_exists");
        ViewUtils.setIntentData(intent, src.getUri());
        intent.putExtra("thread_id", i);
        intent.putExtra("thread_dir", src.isDirectory);
        intent.putExtra("thread_src", src.path);
        intent.putExtra("thread_dst", dest.path);
        // The title says folder or file according to the source.
        java.lang.String title = LocaleHelper.getString(src.isDirectory ? R.string.folder_exists : R.string.file_exists);
        PendingIntent pendingintent = PendingIntent.getActivity(context, i, intent, ViewUtils.pendingFlags(0));
        java.lang.Object notification = NotificationHelper.createNotification(context, IconRes.notification_task, title, title, LocaleHelper.getString(R.string.click_to_see_options_dialog), null, false, true, true, pendingintent, 0, true, true, "CH_COMMON");

        NotificationHelper.notify(i, notification);
    }

    /**
     * Linear search of pending that returns the first job with this id, or null when none matches.
     */
    public ArchiveJob findTask(int id)
    {
        ArchiveJob element;
        // Iterating a synchronized list requires holding its lock; the wrapper's own locking does
        // not cover iterators.
        synchronized (pending)
        {
            Iterator iterator = ((java.util.List) pending).iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }
                element = (ArchiveJob) iterator.next();
            } while (element.id != id);
        }

        return element;
    }

    /**
     * Returns a fresh list of not-yet-started jobs with this action code, in list order, which is
     * empty when none match.
     */
    public ArrayList findPendingTasks(int job)
    {
        ArrayList list;
        list = new ArrayList<>();
        synchronized(pending)
        {
            for (ArchiveJob element : (java.util.List<ArchiveJob>) pending)
            {
                if (element.action == job && !element.started)
                {
                    list.add(element);
                }
            }
        }

        return list;
    }



    /**
     * Counts queued plus running tasks, or 0 before the first submit2. Both figures are snapshots
     * that can change right away.
     */
    public synchronized int activeCount()
    {
        ThreadPoolExecutor executor = (JobExecutor) body;
        if(executor != null)
        {
            return executor.getQueue().size() + ((JobExecutor) body).getActiveCount();
        } else
        {
            return 0;
        }
    }

    /**
     * Removes the job's Future from futures and calls abort on the job. The Future is not
     * cancelled here, the job stays in pending, and an unknown id does nothing.
     */
    public synchronized void cancelTask(int id)
    {
        ArchiveJob element = findTask(id);
        if(element != null)
        {
            Future future;
            synchronized(futures)
            {
                future = (Future)element.future;
                if(future != null)
                {
                    ((java.util.Set)futures).remove(future);
                }
            }
            element.abort();
        }
    }


    /**
     * Opens a source of exactly b bytes. It needs state 4 and sets 5, so each response gets one
     * body source.
     */
    public FixedLengthSource openFixedBody(long b) {
        if (this.state != 4) {
            ErrorThrower.throwIllegalStateWithCode(this.state, "state: ");
            return null;
        }
        this.state = 5;
        return new FixedLengthSource(this, b);
    }

    /**
     * Refreshes an active job's notification with its percent and posts it. The refresh runs at
     * most once per second overall, because the last-refresh time is one shared field.
     */
    public void updateNotification(android.content.Context context, ArchiveJob element)
    {
        if(element == null || !element.active || element.notification == null)
        {
            return;
        }
        int j=0;
        int i;
        // Integer percent: progress 2500 of total 10000 gives 25, and total 0 gives 0.
        if (element.total > 0)
            i = (int)((element.progress * 100L) / element.total);
        else
            i = 0;
        long time = java.lang.System.currentTimeMillis();
        // At most one refresh per second; bytesRemaining holds the last refresh time here
        if(bytesRemaining + 1000 < time)
        {
            // The time is recorded before the update, so a failed update is still not retried
            // within the second.
            bytesRemaining = time;
            // Values over 100 are capped at 100 for the bar.
            if (i > 100)
                i = 100;
            try {
                if(NotificationHelper.isBuilder(element.notification))
                {
                    // Builder notifications change only once the percent is at least 1; at 0 they
                    // keep their previous content.
                    if(i > 0)
                    {
                        applyBuilderProgress(context, element, i, element.total == 0L);
                    }
                } else
                if(((Notification) element.notification).contentView != null)
                {

                    // With useAlt the pause/resume button is shown; otherwise it is hidden.
                    if(element.useAlt)
                    {
                        ((Notification) element.notification).contentView.setViewVisibility(R.id.notification_pause_resume, 0);
                    } else
                    {
                        ((Notification) element.notification).contentView.setViewVisibility(R.id.notification_pause_resume, 8);
                    }

                    // j is 1 when the percent or total is 0, which makes the bar indeterminate.
                    // The percent text shows at least 1%.
                    if(i != 0 && element.total != 0L) j=0;
                    else j =1;

                    ((Notification) element.notification).contentView.setProgressBar(R.id.notification_progress, 100, i, j!=0);
                    ((Notification) element.notification).contentView.setTextViewText(R.id.notification_percent, (new StringBuilder()).append(Math.max(1, i)).append("%").toString());
                } else
                {
                    AppLogger.debugTagged("QueueHelper", "contentView is null, why?!!");
                }
            } catch (Throwable t)
            {
                AppLogger.errorTagged("QueueHelper",   StringUtils2.stackTrace(t));
            }

            // The notification is posted even after a caught failure, carrying whatever was
            // applied before it.
            NotificationHelper.notify(element.id, element.notification);
        }


    }

    /**
     * Reads one UTF-8 line with the remaining allowance as its limit, then deducts the line's
     * character count from that allowance.
     */
    public java.lang.String readLine() throws EOFException
    {
        java.lang.String s = ((BufferedSource) futures).readUtf8Line(bytesRemaining);
        bytesRemaining -= (long)s.length();
        return s;
    }

    /**
     * HTTP role: state 0 means nothing written yet, and 262144 is the combined allowance for the
     * status line and header lines read through readLine.
     */
    public Registry(HttpClientConfig client, RealConnection connection, BufferedSource source, RealBufferedSink sink) {
        state = 0;
        bytesRemaining = 262144L;
        counter = client;
        pending = connection;
        futures = source;
        body = sink;
    }

    // Throws a checked exception from a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as
        // is, and the method never returns normally.
        throw (T) thrown;
    }
}
