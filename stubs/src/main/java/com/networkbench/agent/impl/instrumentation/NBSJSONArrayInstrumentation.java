/* Stand-in for the unserved APM instrumentation SDK (com.networkbench): passes straight through to the plain call. */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
