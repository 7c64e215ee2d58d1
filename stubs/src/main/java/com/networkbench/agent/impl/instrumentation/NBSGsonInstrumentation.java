/* Stand-in for the unserved APM instrumentation SDK (com.networkbench): passes straight through to the plain call. */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {
    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
