/* Stand-in for the unserved APM instrumentation SDK (com.networkbench): passes straight through to the plain call. */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
