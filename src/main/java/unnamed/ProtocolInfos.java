/*
 * Parses a comma-separated protocol list into ProtocolInfo entries, each made of four
 * colon-separated fields.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A ConnectionManager protocol list: "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*".
 */
public class ProtocolInfos extends ArrayList<ProtocolInfos.ProtocolInfo> {

    /**
     * A null list gives an empty list, and entries with fewer than four fields are skipped. Each
     * entry is trimmed, so spaces after commas are harmless. Splitting with limit 4 keeps any
     * later colons inside additionalInfo: "a:b:c:d:e" gives protocol a, network b, format c and
     * info "d:e".
     */
    public ProtocolInfos(String list) {
        if (list != null) {
            for (String entry : list.split(",")) {
                String[] parts = entry.trim().split(":", 4);
                if (parts.length == 4) {
                    add(new ProtocolInfo(parts[0], parts[1], parts[2], parts[3]));
                }
            }
        }
    }

    public static class ProtocolInfo {
        private final String protocol;
        private final String network;
        private final String contentFormat;
        private final String additionalInfo;

        public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
            this.protocol = protocol;
            this.network = network;
            this.contentFormat = contentFormat;
            this.additionalInfo = additionalInfo;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getContentFormat() {
            return contentFormat;
        }

        @Override
        public String toString() {
            // Rebuilds the entry in its colon-separated form.
            return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
        }
    }
}
