/*
 * Looks up keys in raw TXT record bytes by walking the length-prefixed entries anew on each call;
 * nothing is parsed ahead of time.
 */
package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.nio.charset.Charset;

/**
 * The TXT record of a service: length-prefixed "key=value" strings. Keys compare case-insensitively;
 * a key without '=' has no value.
 */
public class TXTRecord {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] data;

    public TXTRecord(byte[] data) {
        // null data becomes an empty array, so every lookup simply finds nothing.
        this.data = data != null ? data : new byte[0];
    }

    public boolean contains(String key) {
        return find(key) != null;
    }

    public String getValueAsString(String key) {
        String entry = find(key);
        if (entry == null) {
            return null;
        }
        int eq = entry.indexOf('=');
        return eq < 0 ? null : entry.substring(eq + 1);
    }

    private String find(String key) {
        int i = 0;
        while (i < data.length) {
            int len = data[i] & 0xff;
            // A length byte that runs past the end is clipped to the bytes that remain. Example:
            // data {3,'a','=','1'} gives the entry "a=1" and the name "a", then i moves to 4 and
            // the loop ends.
            int end = Math.min(i + 1 + len, data.length);
            String entry = new String(data, i + 1, end - i - 1, UTF8);
            int eq = entry.indexOf('=');
            String name = eq < 0 ? entry : entry.substring(0, eq);
            if (name.equalsIgnoreCase(key)) {
                return entry;
            }
            i = end;
        }
        return null;
    }
}
