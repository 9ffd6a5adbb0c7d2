/*
 * Wraps any value with a kind code and renders kind-0 values as JSON text. Event-typed instances
 * are checked at construction against the event's declared data class. optField wraps each member
 * it finds in a JSONObject payload as a new kind-0 payload. invokeMethod calls a method on the
 * payload through ByteOrder2.
 */
package libs;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventPayload {
    public final byte kind;

    public final java.lang.Object payload;

    /**
     * Kind 4 marks an event payload. A null data argument throws NullPointerException at getClass,
     * before the type check runs.
     */
    public EventPayload(final EventType eventType, final java.lang.Object data) {
        this.kind = 4;
        final Class eventClass = eventType.dataType;
        if (!eventClass.isAssignableFrom(data.getClass())) {
            MultiFunction.throwIllegalArgument3("Data type ", data.getClass(), " does not match type for event ", eventClass);
            // If the helper returns instead of throwing, throwing null still ends construction
            // with a NullPointerException, so a mismatched value is never stored.
            throw null;
        }
        payload = data;
    }

    public EventPayload(final java.lang.Object data, final byte kind) {
        this.kind = kind;
        this.payload = data;
    }

    public static EventPayload create(boolean state, int index, int ordinal, int format, int subFormat) {
        // The primary factory wins when both are supported. When neither is, the payload is null.
        // Neither factory is known (nothing calls create), so both give a null payload as well.
        if (DeviceInfo.supportsPrimary()) {
            return new EventPayload(null, (byte) 2);
        }
        if (DeviceInfo.supportsSecondary()) {
            return new EventPayload(null, (byte) 2);
        }

        return new EventPayload(null, (byte) 2);
    }

    /**
     * Returns null when the payload is not a JSONObject or has no member of that name. An explicit
     * JSON null comes back wrapped as JSONObject.NULL.
     */
    public final EventPayload optField(final java.lang.String name) {
        final java.lang.Object payload = this.payload;
        if (payload instanceof JSONObject) {
            final java.lang.Object result = ((JSONObject) payload).opt(name);
            if (result != null) {
                return new EventPayload(result, (byte) 0);
            }
        }
        return null;
    }

    public final java.lang.Object invokeMethod(final java.lang.String methodName, final Class[] paramTypes, final java.lang.Object[] args) {
        try {
            // Every Throwable is swallowed, so null means either a failed call or a method that
            // returned null.
            return ByteOrder2.invoke(payload, methodName, paramTypes, args);
        } catch (final Throwable ignore) {
            return null;
        }
    }

    public final java.lang.String toString() {
        switch (kind) {
            case 0: {
                final java.lang.Object data = this.payload;
                if (data instanceof JSONObject) {
                    return data.toString();
                } else if (data instanceof JSONArray) {
                    return data.toString();
                } else if (data == JSONObject.NULL) {
                    return "null";
                } else if (data instanceof java.lang.String) {
                    // Backslashes are escaped first so that the backslashes added by later
                    // replacements are not doubled. For example, the text a"b renders as "a\"b".
                    final java.lang.String escaped = ((java.lang.String) data).replace("\\", "\\\\")
                            .replace("\"", "\\\"")
                            .replace("\b", "\\b")
                            .replace("\f", "\\f")
                            .replace("\n", "\\n")
                            .replace("\r", "\\r")
                            .replace("\t", "\\t");
                    return "\"" + escaped + "\"";
                } else {
                    return java.lang.String.valueOf(data);
                }
            }

            default:
                // Other kinds fall back to Object.toString.
                return super.toString();
        }
    }
}
