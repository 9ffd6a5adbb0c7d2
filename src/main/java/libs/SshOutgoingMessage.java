/*
 * Fills and acknowledges the three outgoing handshake messages of an SSH session, chosen by type:
 * 0 is the local identification string, 1 is SSH_MSG_NEWKEYS, and any other value is the stored
 * KEXINIT payload. onBuffer writes the message bytes into the outgoing buffer. onValue is the
 * follow-up hook: it logs at level 5 and advances the session's handshake state.
 */
package libs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class SshOutgoingMessage implements BufferSink {
   public final ErrorCodes session;
public final byte type;
   public SshOutgoingMessage(ErrorCodes session,byte type) {
      this.type = type;
      this.session = session;
   }

   @Override
   public final void onValue(Long value) {
      switch(this.type) {
         case 0:
            ErrorCodes current = this.session;
            if (LimbOps.isLoggable(5)) {
               LimbOps.log("Sent local identification string " + current.localIdentification.trim());
            }

            // The identification exchange finishes only when both directions are done, and
            // whichever side completes second calls onIdentificationsExchanged.
            current.identificationSent = true;
            if (current.remoteIdentificationReceived) {
               current.onIdentificationsExchanged();
            }
            break;
         case 1:
            // The flag and its callback run under the kexState lock, so key-exchange readers see
            // them together.
            synchronized(this.session.kexState) {
               if (LimbOps.isLoggable(5)) {
                  LimbOps.log("Sent SSH_MSG_NEWKEYS");
               }

               this.session.kexState.newKeysSent = true;
               this.session.onNewKeysSent();
            }
            break;
         default:
      	   if (LimbOps.isLoggable(5)) {
          	   LimbOps.log("Sent SSH_MSG_KEX_INIT");
          	   return;
             }
      }

   }

   @Override
   public final void onBuffer(ByteBuffer buffer) {
      switch(this.type) {
         case 0:
            try {
               // keeps the checked catch below valid
               if (false) {
                  throw (UnsupportedEncodingException) null;
               }
               buffer.put(StringUtils2.getBytesOrDefault(this.session.localIdentification, "UTF-8"));
               return;
            } catch (UnsupportedEncodingException e) {
               ErrorThrower.throwIllegalState("UTF-8 is not supported!!");
               return;
            }
         case 1:
            // 21 is the SSH_MSG_NEWKEYS message number, and the message has no body.
            buffer.put((byte)21);
            return;
         default:
            buffer.put(this.session.kexInitPayload);
      }

   }
}
