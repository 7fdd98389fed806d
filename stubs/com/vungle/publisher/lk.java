// Stand-in for an inner type of the Vungle ads SDK (not served), so that the SDK leftover ll
// compiles; nothing in the app uses either.
package com.vungle.publisher;

public class lk {
    public static class b {
    }
}
