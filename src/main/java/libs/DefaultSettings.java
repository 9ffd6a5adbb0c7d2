/*
 * A BaseCipher preset built from a DefaultCipher wrapped in a BufferConfig.
 */
package libs;

public class DefaultSettings extends BaseCipher {
        public DefaultSettings() {
            super(new BufferConfig(new DefaultCipher()), 2, 1, 128, 8);
        }
    }
