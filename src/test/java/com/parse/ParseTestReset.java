/*
 * Calls Parse.destroy only when Parse reports itself initialized; otherwise reset does nothing.
 */
package com.parse;

/** Test-only: Parse's static state outlives Robolectric's Application; this clears it between tests. */
public class ParseTestReset {
    public static void reset() {
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
