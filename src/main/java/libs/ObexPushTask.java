package libs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.net.Uri;

import com.fenbemex.activities.BluetoothActivity;
import com.fenbemex.beta.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

/**
 * BluetoothActivity's transfer: pushes the shared files to one device with OBEX Object Push
 * (CONNECT, one PUT a file with its Name and Length headers and the body in packets, DISCONNECT)
 * over an RFCOMM socket to the device's Object Push service. The progress shows in notification
 * 132468; at the end the page is ready again and a toast tells the outcome.
 */
public final class ObexPushTask implements Runnable {
    /** The largest OBEX packet this side asks for. */
    private static final int MAX_PACKET = 8192;

    public final BluetoothActivity activity;
    public final BluetoothDevice device;
    public final ArrayList<File> files = new ArrayList<>();
    private DataInputStream in;
    private OutputStream out;
    private int maxPacket = 255;
    private byte[] connectionId;

    /** paths are local paths or file URIs, as the share intent gave them. */
    public ObexPushTask(BluetoothActivity activity, BluetoothDevice device, Collection<?> paths) {
        this.activity = activity;
        this.device = device;
        for (Object path : paths) {
            String text = String.valueOf(path);
            files.add(new File(text.startsWith("file:") ? Uri.parse(text).getPath() : text));
        }
    }

    @Override
    public void run() {
        boolean sent = false;
        String target = device.getAddress();
        BluetoothSocket socket = null;
        try {
            try {
                target = StringUtils2.isEmpty(device.getName()) ? target : device.getName();
            } catch (SecurityException e) {
                // The address stands for the name.
            }
            Object notification = NotificationHelper.createNotification(activity, R.drawable.notification_task, target, target, "", null,
                    false, true, false, null, R.layout.notification_progress, true, true, "CH_COMMON");
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            socket = device.createRfcommSocketToServiceRecord(BluetoothActivity.SERVICE_ID.uuid);
            socket.connect();
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            connect();
            long done = 0;
            for (File file : files) {
                done = put(file, notification, target, done, Math.max(1, total));
            }
            disconnect();
            sent = true;
        } catch (Throwable th) {
            AppLogger.errorTagged("BluetoothActivity", StringUtils2.stackTrace(th));
        } finally {
            IoUtils.closeQuietly(socket);
            NotificationHelper.cancel(132468);
            final boolean ok = sent;
            activity.runOnUiThread(() -> {
                activity.activeTask = null;
                activity.resetView();
                ToastUtils.show(activity, Integer.valueOf(ok ? R.string.done : R.string.failed), 0, false);
            });
        }
    }

    private void connect() throws IOException {
        // Version 1.0, no flags, then the largest packet this side takes.
        byte[] reply = request(0x80, new byte[] {0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET}, 0xA0);
        if (reply.length < 4) {
            throw new IOException("Short OBEX connect reply");
        }
        maxPacket = Math.max(255, Math.min(MAX_PACKET, ((reply[2] & 255) << 8) | (reply[3] & 255)));
        // The reply's headers may carry a connection id, which every later request then starts with.
        for (int i = 4; i < reply.length;) {
            int id = reply[i] & 255;
            int kind = id & 0xC0;
            if (id == 0xCB && i + 5 <= reply.length) {
                connectionId = new byte[] {(byte) 0xCB, reply[i + 1], reply[i + 2], reply[i + 3], reply[i + 4]};
            }
            if (kind == 0xC0) {
                i += 5;
            } else if (kind == 0x80) {
                i += 2;
            } else {
                // Text and byte headers give their whole length after the id.
                i += i + 3 <= reply.length ? Math.max(3, ((reply[i + 1] & 255) << 8) | (reply[i + 2] & 255)) : reply.length;
            }
        }
    }

    /** Sends one file; returns the byte count sent so far over all files. */
    private long put(File file, Object notification, String target, long done, long total) throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        if (connectionId != null) {
            headers.write(connectionId);
        }
        byte[] name = (file.getName() + "\u0000").getBytes(StandardCharsets.UTF_16BE);
        headers.write(0x01);
        headers.write((name.length + 3) >> 8);
        headers.write(name.length + 3);
        headers.write(name);
        long length = file.length();
        headers.write(0xC3);
        headers.write(new byte[] {(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        request(0x02, headers.toByteArray(), 0x90);
        int chunk = maxPacket - 6 - (connectionId != null ? 5 : 0);
        byte[] buffer = new byte[chunk];
        long remaining = length;
        int lastPercent = -1;
        try (DataInputStream data = new DataInputStream(new FileInputStream(file))) {
            do {
                int n = (int) Math.min(chunk, remaining);
                data.readFully(buffer, 0, n);
                remaining -= n;
                done += n;
                boolean last = remaining == 0;
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                if (connectionId != null) {
                    packet.write(connectionId);
                }
                packet.write(last ? 0x49 : 0x48);
                packet.write((n + 3) >> 8);
                packet.write(n + 3);
                packet.write(buffer, 0, n);
                request(last ? 0x82 : 0x02, packet.toByteArray(), last ? 0xA0 : 0x90);
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    BluetoothActivity.updateNotification(notification, percent, file.getName(), target);
                }
            } while (remaining > 0);
        }
        return done;
    }

    private void disconnect() throws IOException {
        request(0x81, connectionId != null ? connectionId : new byte[0], -1);
    }

    /**
     * Sends one packet and reads the reply; a reply code other than expected (-1: any) fails the
     * transfer. Returns the reply's bytes after its code and length.
     */
    private byte[] request(int opcode, byte[] body, int expected) throws IOException {
        int length = body.length + 3;
        out.write(new byte[] {(byte) opcode, (byte) (length >> 8), (byte) length});
        out.write(body);
        out.flush();
        int code = in.readUnsignedByte();
        int replyLength = in.readUnsignedShort();
        byte[] reply = new byte[Math.max(0, replyLength - 3)];
        in.readFully(reply);
        if (expected >= 0 && code != expected) {
            throw new IOException("OBEX request 0x" + Integer.toHexString(opcode) + " refused: 0x" + Integer.toHexString(code));
        }
        return reply;
    }
}
