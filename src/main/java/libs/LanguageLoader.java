/*
 * Channel thread that answers one step of interactive authentication, chosen by the action byte.
 * Action 0 parses a prompt packet and turns its strings into prompts through the handler. It then
 * responds, fails or succeeds, depending on the prompt count, the retry limit and whether the
 * handler accepts empty prompts. Any other action reads and logs the language and submethods
 * strings. It then responds using the stored prompt handler, creating one from the first method
 * entry if none exists yet. In both branches a read error disconnects the connection with code 2,
 * and the reader is closed in every case.
 */
package libs;

import java.io.IOException;
import java.util.ArrayList;

public final class LanguageLoader extends ChannelThread {
    public final InteractiveAuth auth;
    public final byte[] data;
    public final byte action;

    public LanguageLoader(InteractiveAuth interactiveAuth, ChannelSource channelSource, byte[] bArr, byte b) {
        super(channelSource);
        this.action = b;
        this.auth = interactiveAuth;
        this.data = bArr;
    }

    @Override
    public final void handle() {
        byte b = this.action;
        byte[] bArr = this.data;
        InteractiveAuth auth = this.auth;
        ChannelSource channelSource = this.source;
        switch (b) {
            case 0:
                AuthState authState = auth.state;
                PacketReader reader = new PacketReader(bArr);
                try {
                    // Consumes the leading value before the string count.
                    reader.read();
                    ArrayList arrayList = new ArrayList();
                    // Casting the unsigned count to int turns values of 2^31 or more negative, so
                    // 3000000000 reads no strings. A count of 2 reads exactly two.
                    int count = (int) reader.readUnsignedInt();
                    for (int i13 = 0; i13 < count; i13++) {
                        arrayList.add(reader.readString(PacketReader.CHARSET));
                    }
                    ArrayList arrayList2 = new ArrayList();
                    // The handler fills arrayList2 with prompts built from the received strings.
                    // Its size decides which branch follows.
                    auth.handler.collect(arrayList2, (String[]) arrayList.toArray(new String[0]));
                    if (!arrayList2.isEmpty()) {
                        // The check uses <=, so with maxRetries 3 an attempt count of 3 still gets
                        // a response and 4 fails.
                        if (authState.attempts <= ((RetryConfig) authState.client.settings.get(RetryConfig.class)).maxRetries) {
                            auth.respond((Prompt[]) arrayList2.toArray(new Prompt[0]), auth.handler.options);
                        } else {
                            authState.fail();
                        }
                    } else if (auth.handler.acceptEmpty) {
                        authState.succeed();
                    } else {
                        authState.fail();
                    }
                } catch (IOException e13) {
                    ((EventDispatcher2) channelSource).connection.disconnect(2, e13.getMessage());
                } finally {
                    reader.close();
                }
                return;
            default:
                PacketReader reader2 = new PacketReader(bArr);
                try {
                    String language = reader2.readString(PacketReader.CHARSET);
                    if (LimbOps.isLoggable(5)) {
                        LimbOps.info("Language: ".concat(language));
                    }
                    String submethods = reader2.readString(PacketReader.CHARSET);
                    if (LimbOps.isLoggable(5)) {
                        LimbOps.info("Submethods: ".concat(submethods));
                    }
                    PromptHandler handler = auth.handler;
                    // The first packet seen without a handler builds one from the first entry's
                    // delegate password providers and the channel source.
                    if (handler == null) {
                        AuthMethodEntry[] entries = auth.entries;
                        if (entries.length > 0) {
                            AuthDelegate delegate = entries[0].delegate;
                            handler = new PromptHandler((PasswordProvider[]) delegate.passwordProviders.toArray(new PasswordProvider[0]), channelSource);
                            auth.respond(handler.prompts(channelSource), handler.options);
                            // The new handler is stored only after its prompts have been sent, so
                            // later packets reuse it through the else branch.
                            auth.handler = handler;
                        }
                        // Still null only when there are no entries, and then authentication
                        // fails.
                        if (handler == null) {
                            auth.state.fail();
                        }
                    } else {
                        Prompt[] prompts = handler.prompts(channelSource);
                        auth.respond(prompts, auth.handler.options);
                    }
                } catch (IOException e14) {
                    ((EventDispatcher2) channelSource).connection.disconnect(2, e14.getMessage());
                } finally {
                    reader2.close();
                }
                return;
        }
    }
}
