/*
 * Building a request sends an SFTP READ at once, through the data source's session, with the given
 * id and count. The constructor keeps the id, the count and the pending response. The static
 * accessors and getHandle only read these back.
 */
package libs;

public final class ReadRequest {
        public final long id;

        public final int count;
        public final PendingResponse handle;

        public ReadRequest(RangeInputStream state, long lId, int intLen) {
            RemoteHandle source = state.dataSource;
            SftpSession s = source.session;
            RequestWrapper rb = source.newRequest(SftpCommand.READ);
            // The long is written before the int; this order forms the READ payload after the
            // header that newRequest writes.
            rb.writeLong(lId);
            rb.writeInt(intLen);
            // Sending happens inside the constructor, so every ReadRequest created puts a request
            // on the session.
            PendingResponse pms = s.send(rb);

            this.id = lId;
            this.count = intLen;
            this.handle = pms;
        }

        public static int countOf(ReadRequest request) {
            return request.count;
        }

        public static long idOf(ReadRequest request) {
            return request.id;
        }

        public static PendingResponse handleOf(ReadRequest request) {
            return request.handle;
        }

        public final PendingResponse getHandle() {
            return handle;
        }
    }
