/*
 * Contract for a byte transport that starts, stops, reports a state code, writes bytes and tells
 * whether it is open.
 */
package libs;

import java.io.IOException;

public interface DataTransport {
   void start();

   void stop();

   int getState();

   boolean writeBytes(byte[] data) throws IOException;

   boolean isOpen();
}
