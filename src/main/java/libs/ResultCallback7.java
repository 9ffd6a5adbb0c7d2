/*
 * Callback interface that receives a single PacketWriter request through onResult.
 */
package libs;

public interface ResultCallback7 {
    void onResult(PacketWriter request);
}
