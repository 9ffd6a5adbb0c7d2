/*
 * Declares the steps of one request and response exchange: start, write the request, create a body
 * sink of a given length, read the response, get its length and source, finish or cancel, and
 * expose the RealConnection.
 */
package libs;

import java.io.IOException;

public interface Transport2 {

  void start();

  Sink createStream(Request request, long length);

  ResponseBuilder getResponse(boolean expectContinue) throws IOException;

  long getLength(Response response);

  Source lookup(Response response);

  void write(Request request) throws IOException;

  void finish();

  void cancel();

  RealConnection getState();
}
