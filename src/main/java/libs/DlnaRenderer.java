/*
 * Drives a DLNA/UPnP media renderer found by its device UDN. open looks up the device, subscribes
 * to its ConnectionManager, AVTransport and RenderingControl services for notifications at baseUrl
 * + "/notify", and stores each subscription id without its "uuid:" prefix. load, seek, resume,
 * pause and stop all send AVTransport actions, so open must have set avTransport before any of
 * them is called. handleEvent matches each incoming notification to a service by subscription id,
 * updates transportState and position, and reports changes to the ChromeCallback given to
 * setCallback. release sends UNSUBSCRIBE to each service that is set.
 */
package libs;

import java.util.Locale;

public final class DlnaRenderer implements DlnaController {
    /**
     * Set by open; every playback action and the event-source check depend on it, so calling an
     * action before open fails on a null field.
     */
    public UpnpService avTransport;
    public UpnpService connectionManager;
    /**
     * Receives Object[] events from handleEvent, whose first element is an int code with an
     * optional value after it; it may stay null, and every use checks for that.
     */
    public ChromeCallback listener;
    public UpnpService renderingControl;
    /**
     * The UDN that open passes to DlnaFileSystem.findDevice.
     */
    public final java.lang.String deviceUdn;
    /**
     * Last relative playback time in seconds taken from a TRANSITIONING event; it is compared with
     * each new value so the listener is told only when the time changes.
     */
    public double position;
    /**
     * Volatile, so a state written while handling an event is seen by later isPlaying calls on
     * other threads; it starts as PAUSED_PLAYBACK, so isPlaying is false until a PLAYING event
     * arrives.
     */
    public volatile java.lang.String transportState = "PAUSED_PLAYBACK";

    public DlnaRenderer(final java.lang.String deviceUdn) {
        this.deviceUdn = deviceUdn;
    }

    /**
     * Formats seconds as the zero-padded H:MM:SS REL_TIME target for Seek, dropping any fraction:
     * 3725.9 gives total 3725, then 1 hour, 2 minutes and 5 seconds, which is "01:02:05".
     */
    public static java.lang.String formatTime(double pos) {
        int total = (int) pos;
        int hours = total / 3600;
        int mins = (total % 3600) / 60;
        int secs = total % 60;
        return java.lang.String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * Turns an "H:M:S" string into seconds, keeping the fraction of the seconds part: "01:02:05.5"
     * gives 5.5 + 2 * 60 + 1 * 3600 = 3725.5.
     */
    public static double parseTime(java.lang.String relTime) {
        if (relTime == null || relTime.isEmpty()) return 0.0;
        java.lang.String[] parts = relTime.split(":");
        // Null, empty, or any string that does not split into exactly three parts gives 0.0
        // without logging; only unparsable numbers are logged.
        if (parts.length != 3) {
            return 0.0;
        }
        try {
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            double s = Double.parseDouble(parts[2]);
            return s + (m * 60 + h * 3600);
        } catch (NumberFormatException e) {
            AppLogger.errorWithThrowable("DLNA", "Could not parse time: ".concat(relTime), e);
            return 0.0;
        }
    }

    /**
     * Null becomes "". The ampersand must be replaced first so that the entities added by the
     * later replacements are not escaped again: "a<b&c" gives "a&lt;b&amp;c".
     */
    public static java.lang.String escapeXml(java.lang.String str) {
        if (str == null) return "";
        return str
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    public void release() {
        // Each field is read once so the check and the request use the same service.
        for (UpnpService avt : new UpnpService[]{this.avTransport, this.connectionManager, this.renderingControl}) {

        // Services that are null or report not available are skipped.
        if (avt != null && avt.isAvailable()) {
            try {
                SubscriptionRequest request = new SubscriptionRequest();
                request.method = "UNSUBSCRIBE";
                request.setService(avt);
                // The stored id has no prefix, so "uuid:" is added back to form the SID header the
                // renderer issued.
                request.setHeader("SID", "uuid:".concat(avt.getSubscription().getSid()));

                HttpMessage response = request.send();

                if (!response.isSuccessful()) {
                    AppLogger.warnTagged("DLNA", "Failed to unsubscribe: ".concat(response.getStatus()));
                }
            } catch (Exception e) {
                // Failures are only logged, so one failed unsubscribe does not stop the others
                // from being tried.
                AppLogger.errorWithThrowable("DLNA", "Failed to unsubscribe", e);
            }
        }
        }
    }

    @Override
    public void open(java.lang.String baseUrl) throws Exception {
        UpnpService service;
        java.lang.String sid;
        // The device must be found by its UDN, or open throws before any field is changed.
        UpnpDevice device = DlnaFileSystem.findDevice(this.deviceUdn, true);
        if (device == null) {
            throw new Exception("DLNA device not found at " + this.deviceUdn);
        }


        // The three service blocks below run in a fixed order, and each one sends its own
        // SUBSCRIBE request to the same notify URL.
        this.connectionManager = device.getService("urn:schemas-upnp-org:service:ConnectionManager:1");

        if (this.connectionManager != null) {
            SubscriptionRequest request = new SubscriptionRequest();

            request.initSubscribe(this.connectionManager, baseUrl + "/notify");

            UpnpResponse response = request.send();

            if (response.isSuccessful()) {
                sid = response.getHeader("SID");

                // A missing SID header becomes "", and a leading "uuid:" is cut off, so "uuid:abc"
                // is stored as "abc"; an id that is empty or only spaces is not stored.
                if (sid == null) {
                    sid = "";
                } else if (sid.startsWith("uuid:")) {
                    sid = sid.substring("uuid:".length(), sid.length());
                }

                if (!sid.trim().isEmpty()) {
                    this.connectionManager.getSubscription().setSid(sid);

                    service = this.connectionManager;
                    long duration = 0;
                    // Takes the text after the first '-' of the TIMEOUT header: "Second-1800"
                    // gives 1800. A missing header or a non-numeric value such as "infinite" ends
                    // in the catch and gives 0.
                    java.lang.String durationHeader = response.getHeader("TIMEOUT");
                    int index = durationHeader == null ? -1 : durationHeader.indexOf('-');
                    try {
                        duration = Long.parseLong(durationHeader.substring(index + 1, durationHeader.length()));
                    } catch (Exception e) {
                        duration = 0;
                    }
                    service.getSubscription();
                }
            }
        }

        // AVTransport is the only required service. If it is absent, open throws here after the
        // ConnectionManager has already been subscribed, and RenderingControl is never looked up.
        this.avTransport = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (this.avTransport != null) {
            SubscriptionRequest request = new SubscriptionRequest();

            request.initSubscribe(this.avTransport, baseUrl + "/notify");

            UpnpResponse response = request.send();

            if (response.isSuccessful()) {
                sid = response.getHeader("SID");

                if (sid == null) {
                    sid = "";
                } else if (sid.startsWith("uuid:")) {
                    sid = sid.substring("uuid:".length(), sid.length());
                }

                if (!sid.trim().isEmpty()) {
                    this.avTransport.getSubscription().setSid(sid);

                    service = this.avTransport;
                    long duration = 0;
                    java.lang.String durationHeader = response.getHeader("TIMEOUT");
                    int index = durationHeader == null ? -1 : durationHeader.indexOf('-');
                    try {
                        duration = Long.parseLong(durationHeader.substring(index + 1, durationHeader.length()));
                    } catch (Exception e) {
                        duration = 0;
                    }
                    service.getSubscription();
                }
            }
        } else {
            throw new IllegalAccessException("avTransport = null!");
        }

        this.renderingControl = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (this.renderingControl != null) {
            SubscriptionRequest request = new SubscriptionRequest();

            request.initSubscribe(this.renderingControl, baseUrl + "/notify");

            UpnpResponse response = request.send();

            if (response.isSuccessful()) {
                sid = response.getHeader("SID");

                if (sid == null) {
                    sid = "";
                } else if (sid.startsWith("uuid:")) {
                    sid = sid.substring("uuid:".length(), sid.length());
                }

                if (!sid.trim().isEmpty()) {
                    this.renderingControl.getSubscription().setSid(sid);

                    service = this.renderingControl;
                    long duration = 0;
                    java.lang.String durationHeader = response.getHeader("TIMEOUT");
                    int index = durationHeader == null ? -1 : durationHeader.indexOf('-');
                    try {
                        duration = Long.parseLong(durationHeader.substring(index + 1, durationHeader.length()));
                    } catch (Exception e) {
                        duration = 0;
                    }
                    service.getSubscription();
                }
            }
        }
    }

    /**
     * Compares with PLAYING regardless of case; every other state counts as not playing.
     */
    @Override
    public boolean isPlaying() {
        return "PLAYING".equalsIgnoreCase(this.transportState);
    }

    @Override
    public void seek(double pos) {
        // If the renderer has no Seek action, the call returns without doing anything.
        ActionArguments seek = this.avTransport.createAction("Seek");
        if (seek == null) {
            return;
        }
        seek.setArgument("InstanceID", "0");
        seek.setArgument("Unit", "REL_TIME");
        seek.setArgument("Target", formatTime(pos));

        if (!seek.execute()) {
            // When the action fails, the text from the action's linked list is passed to
            // MultiFunction.throwIoWithPrefix with a prefix naming the action; resume, pause and
            // stop handle failure the same way.
            MultiFunction.throwIoWithPrefix((java.lang.String) seek.getLinkedList().text, "Seek failed: ");
        }
    }

    @Override
    public void resume() {
        // Sends Play at normal speed for instance 0.
        ActionArguments play = this.avTransport.createAction("Play");
        if (play == null) {
            return;
        }
        this.transportState = "PAUSED_PLAYBACK";
        play.setArgument("InstanceID", "0");
        play.setArgument("Speed", "1");

        if (!play.execute()) {
            MultiFunction.throwIoWithPrefix((java.lang.String) play.getLinkedList().text, "Play failed: ");
        }
    }

    @Override
    public void setCallback(ChromeCallback chromeCallback) {
        this.listener = chromeCallback;
    }

    /**
     * Sends Pause for instance 0.
     */
    @Override
    public void pause() {
        ActionArguments pause = this.avTransport.createAction("Pause");
        if (pause == null) {
            return;
        }
        this.transportState = "PAUSED_PLAYBACK";
        pause.setArgument("InstanceID", "0");

        if (!pause.execute()) {
            MultiFunction.throwIoWithPrefix((java.lang.String) pause.getLinkedList().text, "Pause failed: ");
        }
    }

    /**
     * Always returns "". A notification is handled only when its sid equals "uuid:" plus the
     * stored id of an available service; any exception is logged and swallowed.
     */
    @Override
    public java.lang.String handleEvent(java.lang.String lastChange, java.lang.String sid) {
        try {
            final boolean fromConnectionManager;
            if (this.connectionManager != null && connectionManager.isAvailable() && "uuid:".concat(this.connectionManager.getSubscription().getSid()).equals(sid)) {
                fromConnectionManager = true;
            } else {
                fromConnectionManager = false;
            }

            boolean fromAvTransport;
            if (this.avTransport != null && this.avTransport.isAvailable() && "uuid:".concat(this.avTransport.getSubscription().getSid()).equals(sid)) {
                fromAvTransport = true;
            } else {
                fromAvTransport = false;
            }

            boolean fromRenderingControl;
            if (this.renderingControl != null && this.renderingControl.isAvailable() && "uuid:".concat(this.renderingControl.getSubscription().getSid()).equals(sid)) {
                fromRenderingControl = true;
            } else {
                fromRenderingControl = false;
            }

            // A sid that matches no subscribed service is ignored before any parsing.
            if (!fromConnectionManager && !fromAvTransport && !fromRenderingControl) {
                return "";
            } else {
                XmlElement eventRoot = UpnpDevice.parseXml(new ByteStream(lastChange.getBytes()));
                // Accepts the property element with or without the "e:" namespace prefix.
                XmlElement propertyNode = eventRoot.findChildByName("e:property");
                if (propertyNode == null) {
                    propertyNode = eventRoot.findChildByName("property");
                }
                XmlElement node;

                // Only one branch runs: a ConnectionManager match is checked first, then
                // RenderingControl, and any other match is taken as AVTransport.
                if (fromConnectionManager) {
                    node = propertyNode.findChildByName("CurrentConnectionIDs");
                    if (node != null) {
                        AppLogger.debugTagged("DLNA", "CurrentConnectionIDs changed: " + node.value);
                    }

                    node = propertyNode.findChildByName("SourceProtocolInfo");
                    if (node != null) {
                        AppLogger.debugTagged("DLNA", "SourceProtocolInfo changed: " + node.value);
                    }

                    node = propertyNode.findChildByName("SinkProtocolInfo");
                    if (node != null) {
                        AppLogger.debugTagged("DLNA", "SinkProtocolInfo changed: " + node.value);
                    }

                } else if (fromRenderingControl) {
                    node = propertyNode.findChildByName("Volume");
                    ChromeCallback eventlistener;
                    if (node != null) {
                        // The volume is sent to the listener as a fraction under code 4: a Volume
                        // of 35 is sent as 0.35.
                        int volume = AppUtils4.parseIntOr(-1, node.value);
                        eventlistener = this.listener;
                        if (eventlistener != null) {
                            eventlistener.test(new java.lang.Object[]{4, volume / 100.0});
                        }
                    }

                    node = propertyNode.findChildByName("Mute");
                    if (node != null) {
                        // Only the exact text "1" counts as muted; the value is sent under code 5.
                        boolean muted = "1".equals(node.value);
                        eventlistener = this.listener;
                        if (eventlistener != null) {
                            eventlistener.test(new java.lang.Object[]{5, muted});
                        }
                    }

                } else {
                    // The LastChange text is itself an XML document, so it is parsed a second time
                    // below to reach InstanceID and its children.
                    XmlElement instanceNode = propertyNode.findChildByName("LastChange");
                    if (instanceNode == null) {
                        return "";
                    }

                    java.lang.String eventBody = instanceNode.value;
                    if (eventBody == null || eventBody.isEmpty()) {
                        return "";
                    }

                    XmlElement root = UpnpDevice.parseXml(new ByteStream(eventBody.getBytes()));
                    instanceNode = root.findChildByName("InstanceID");
                    if (instanceNode == null) {
                        return "";
                    }

                    node = instanceNode.findChildByName("TransportState");
                    java.lang.String transport;
                    boolean isChanged;
                    if (node != null) {
                        // Each state child carries its value in a "val" attribute and not as
                        // element text.
                        transport = node.getAttribute("val");
                        switch (transport) {
                            case "PLAYING":
                                this.transportState = transport;
                                if (this.listener != null) {
                                    this.listener.test(new java.lang.Object[]{2});
                                }

                                return "";
                            case "PAUSED_PLAYBACK":
                                this.transportState = transport;
                                if (this.listener != null) {
                                    this.listener.test(new java.lang.Object[]{1});
                                }

                                return "";
                            // TRANSITIONING sends a position only when RelativeTimePosition
                            // differs from the stored one, in milliseconds under code 3:
                            // "00:01:30" gives 90.0 seconds, which is sent as 90000.0.
                            case "TRANSITIONING":
                                this.transportState = transport;
                                XmlElement relTimeNode = instanceNode.findChildByName("RelativeTimePosition");
                                if (relTimeNode != null) {
                                    java.lang.String relTime = relTimeNode.getAttribute("val");
                                    double newTime = parseTime(relTime);
                                    if (this.position != newTime) {
                                        this.position = newTime;
                                        if (this.listener != null) {
                                            this.listener.test(new java.lang.Object[]{3, newTime * 1000.0});
                                        }

                                        return "";
                                    }
                                }
                                return "";
                            // An unrecognised state is stored as it is, with no listener call.
                            default:
                                this.transportState = transport;
                                AppLogger.debugTagged("DLNA", "Unknown!");
                                return "";
                            case "STOPPED":
                            case "COMPLETED":
                                // Code 0 is sent only on leaving PLAYING or TRANSITIONING. Because
                                // the state is then set to PAUSED_PLAYBACK, a second STOPPED or
                                // COMPLETED in a row sends nothing.
                                isChanged = !"PAUSED_PLAYBACK".equals(this.transportState) && ("PLAYING".equals(this.transportState) || "TRANSITIONING".equals(this.transportState));
                                this.transportState = "PAUSED_PLAYBACK";
                                if (isChanged && this.listener != null) {
                                    this.listener.test(new java.lang.Object[]{0});
                                    return "";
                                }
                                return "";
                        }
                    } else {
                        return "";
                    }
                }
            }
            return "";
        } catch (Exception e) {
            AppLogger.errorFormat("DLNA", "Error processing event notification", StringUtils2.stackTraceToString(e));
            return "";
        }
    }

    /**
     * Failures are not thrown to the caller; they are logged and shown as an error toast.
     */
    @Override
    public void load(java.lang.String title, java.lang.String albumArtUri, java.lang.String mediaUrl, java.lang.String mime, double duration) {
        try {
            // The DIDL-Lite metadata picks upnp:class from the MIME prefix: "image/png" gives a
            // photo item, "video/mp4" a video item, and any other type an audio item. A null mime
            // throws here and goes to the catch.
            java.lang.String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">\n<item id=\"0\" parentID=\"-1\" restricted=\"true\">\n<dc:title>" + escapeXml(title) + "</dc:title>\n<upnp:albumArtURI>" + escapeXml(albumArtUri) + "</upnp:albumArtURI>\n<upnp:class>" + (mime.startsWith("image/") ? "object.item.imageItem.photo" : (mime.startsWith("video/") ? "object.item.videoItem" : "object.item.audioItem")) + "</upnp:class>\n<res protocolInfo=\"http-get:*:" + mime + ":*\">" + escapeXml(mediaUrl) + "</res>\n</item>\n</DIDL-Lite>";
            ActionArguments setAVTransportURI = this.avTransport.createAction("SetAVTransportURI");
            if (setAVTransportURI == null) {
                throw new Exception("SetAVTransportURI action not found");
            }
            setAVTransportURI.setArgument("InstanceID", "0");
            setAVTransportURI.setArgument("CurrentURI", escapeXml(mediaUrl));
            setAVTransportURI.setArgument("CurrentURIMetaData", metadata);
            if (!setAVTransportURI.execute()) {
                throw new Exception("SetAVTransportURI failed: " + ((java.lang.String) setAVTransportURI.getLinkedList().text));
            }
            try {
                // Waits 300 ms between setting the URI and sending Play; an interruption is
                // ignored and Play is still sent.
                Thread.sleep(300L);
            } catch (Throwable th) {
                //Ignore
            }
            // Starts playback through the same Play action as resume, so a failed Play also goes
            // to the catch below.
            resume();
        } catch (Exception e) {
            final java.lang.String data = StringUtils2.stackTraceToString(e);
            AppLogger.errorFormat("DLNA", "LOAD", data);
            ToastUtils.showErrorToast(data);
        }
    }

    /**
     * Sends Stop for instance 0 and sets the local state to PAUSED_PLAYBACK before sending.
     */
    @Override
    public void stop() {
        ActionArguments execute = this.avTransport.createAction("Stop");
        if (execute == null) {
            return;
        }
        this.transportState = "PAUSED_PLAYBACK";
        execute.setArgument("InstanceID", "0");

        if (!execute.execute()) {
            MultiFunction.throwIoWithPrefix((java.lang.String) execute.getLinkedList().text, "Stop failed: ");
        }
    }
}
