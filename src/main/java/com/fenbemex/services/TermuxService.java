/*
 * Managed service whose stop unbinds through one shared static connection; it overrides nothing
 * else.
 */
package com.fenbemex.services;

import libs.ManagedService;
import libs.MiXServiceConnection;

public class TermuxService extends ManagedService {
    public static final MiXServiceConnection serviceRegistrar = new MiXServiceConnection();

    @Override
    public final void stopSelfSafely() {
        unbindAndStop(getClass(), serviceRegistrar);
    }

}
