/*
 * Keeps a shared pool of reusable 65535-byte buffers in a fixed array of slots, guarded by that
 * array's monitor. bufferCount tracks how many slots are filled.
 */
package libs;

public abstract class BufferPool {
  public static final int MAX_BUFFERS = SmbConfig.getInt("jcifs.smb.maxBuffers", 16);
  
  public static final Object[] buffers = new Object[MAX_BUFFERS];
  
  public static int bufferCount = 0;
  
  public static byte[] obtain() {
    synchronized (buffers) {
      // A bufferCount of 0 skips the scan, and a new buffer is made whenever no filled slot is
      // found.
      if (bufferCount > 0)
        for (int i = 0; i < MAX_BUFFERS; i++) {
          Object object = buffers[i];
          if (object != null) {
            byte[] arrayOfByte = (byte[])object;
            buffers[i] = null;
            bufferCount--;
            return arrayOfByte;
          } 
        }  
      return new byte[65535];
    } 
  }
  
  public static void allocatePair(SmbTransaction request, SmbTransactionResponse response) {
    synchronized (buffers) {
      // The same monitor is reentrant, so both buffers are taken within one held section.
      request.txnBuffer = obtain();
      response.txnBuffer = obtain();
      return;
    } 
  }
  
  public static void release(byte[] buffer) {
    synchronized (buffers) {
      // When every slot is filled, the released buffer is dropped rather than stored.
      if (bufferCount < MAX_BUFFERS) {
        for (int i = 0; i < MAX_BUFFERS; i++) {
          if (buffers[i] == null) {
            buffers[i] = buffer;
            bufferCount++;
            break;
          } 
        } 
        return;
      } 
      return;
    } 
  }
}
