/*
 * Turns a Vimeo link or a bare numeric id into a direct H.264 video file URL. resolve must run
 * first: it extracts the numeric id from the source and builds the page URL from the static
 * pageUrl prefix. getDownloadLink then downloads that page, finds its data-config-url attribute
 * and fetches the JSON it points to. It parses that JSON into the nested VimeoPlayerData, Request,
 * FilesStructure, CodecStructure and VideoInfo classes and returns the sd or mobile file URL.
 * Network errors yield null instead of an exception.
 */
package com.selrirex.streambels.utils.urlfetchers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.JsonConverter;

public class VimeoDownloadLinkProvider {

    /**
     * Sent as the User-Agent on every request made by fetchText.
     */
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    private String source;
    private String videoId;
    private String videoUrl;
    /**
     * "sd" in any letter case selects the sd file; any other value selects the mobile file.
     */
    private String quality = "sd";
    /** The video page prefix, a setting (R.string.vimeo_page_url) set by VimeoExtractor. */
    public static String pageUrl = "https://vimeo.com/";

    public VimeoDownloadLinkProvider(String link) { source = link; }

    /**
     * Throws ParseException when the source contains no digits; until this succeeds, videoUrl
     * stays unset.
     */
    public void resolve() throws java.text.ParseException {
        // get video Id from url
        videoId = extractVimeoId2(source);

        // construct video page url
        videoUrl = pageUrl + videoId;
    }

    /**
     * Must be called after resolve, because it fetches the videoUrl that resolve builds.
     */
    public String getDownloadLink() {
        try {
            // download video homepage
            String html = fetchText(videoUrl);
            // search config url
            String configUrlPattern = "data-config-url=\"([^\"]+)\"";
            Matcher m = Pattern.compile(configUrlPattern).matcher(html);
            // Only the first data-config-url attribute on the page is used; a page without one
            // gives null.
            if (m.find()) {
                String configUrl = m.group(1);
                if (configUrl != null) {
                    // The attribute value is HTML-escaped, so "&amp;" is turned back into "&"
                    // before the URL is fetched.
                    configUrl = configUrl.replace("&amp;", "&");
                    // download video data
                    VimeoPlayerData clip = new JsonConverter().parse(fetchText(configUrl), VimeoPlayerData.class);
                    // Only IOException is caught around this chain, so a config missing request,
                    // files, h264 or the chosen variant makes this line throw NullPointerException
                    // to the caller.
                    return "sd".equalsIgnoreCase(quality) ? clip.getRequest().getFiles().getH264().getSd().getUrl() : clip.getRequest().getFiles().getH264().getMobile().getUrl();
                }
            }
        } catch (IOException e) {
            Log.d("VimeoDownloadLinkProvider", e.toString());
        }
        return null;
    }

    protected String fetchText(String url) throws IOException {
        Log.d("VimeoDownloadLinkProvider", String.format("getText(url=%s)", url));
        URL u = new URL(url);
        URLConnection connection = u.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Referrer", url);
        // readLine strips line terminators and nothing is put back, so a body of "a\nb" comes back
        // as "ab"; the default charset decodes the bytes.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            // Closed in finally so the stream is released even when a read fails.
            in.close();
        }
        Log.d("VimeoDownloadLinkProvider", String.format("getText(response.toString()=%s)", response.toString()));
        return response.toString();
    }

    private String extractVimeoId2(String videoUrl) throws java.text.ParseException {
        String VIMEOID_PATTERN = "((http://|https://){0,1}vimeo.com/(m/){0,1}){0,1}(\\d+)[^0-9]*";
        Matcher m = Pattern.compile(VIMEOID_PATTERN).matcher(videoUrl);
        if (m.find()) {
            Log.d("VimeoDownloadLinkProvider", String.format("extractVimeoId(m.group(4)=%s)", m.group(4)));
            return m.group(4);
        } else {
            // The error offset of -1 carries no position; the message is the whole input.
            throw new java.text.ParseException(videoUrl, -1);
        }
    }

    /**
     * Holds the config's request object; getDownloadLink reads only its files member.
     */
    static class Request {
        private String signature;
        private String session;
        private long timestamp;
        private long expires;
        private FilesStructure files;

        private Request() {}

        private String getSignature() {
            return signature;
        }

        private void setSignature(String signature) {
            this.signature = signature;
        }

        private String getSession() {
            return session;
        }

        private void setSession(String session) {
            this.session = session;
        }

        private long getTimestamp() {
            return timestamp;
        }

        private void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        private long getExpires() {
            return expires;
        }

        private void setExpires(long expires) {
            this.expires = expires;
        }

        private FilesStructure getFiles() {
            return files;
        }

        private void setFiles(FilesStructure files) {
            this.files = files;
        }
    }

    /**
     * Groups the codec names listed in the config with the H.264 variants.
     */
    static class FilesStructure {
        private ArrayList<String> codecs;
        private CodecStructure h264;

        private FilesStructure() {}

        private ArrayList<String> getCodecs() {
            return codecs;
        }

        private void setCodecs(ArrayList<String> codecs) {
            this.codecs = codecs;
        }

        private CodecStructure getH264() {
            return h264;
        }

        private void setH264(CodecStructure h264) {
            this.h264 = h264;
        }
    }

    /**
     * Holds the three H.264 quality variants; getDownloadLink picks sd or mobile, never hd.
     */
    static class CodecStructure {
        private VideoInfo hd;
        private VideoInfo sd;
        private VideoInfo mobile;

        private CodecStructure() {}

        private VideoInfo getHd() {
            return hd;
        }

        private void setHd(VideoInfo hd) {
            this.hd = hd;
        }

        private VideoInfo getMobile() {
            return mobile;
        }

        private void setMobile(VideoInfo mobile) {
            this.mobile = mobile;
        }

        private VideoInfo getSd() {
            return sd;
        }

        private void setSd(VideoInfo sd) {
            this.sd = sd;
        }
    }

    /**
     * Root of the parsed config, which getDownloadLink follows through request, files, h264, the
     * sd or mobile variant, and url.
     */
    static class VimeoPlayerData {
        private Request request;

        private VimeoPlayerData() {}

        private Request getRequest() {
            return request;
        }

        private void setRequest(Request request) {
            this.request = request;
        }
    }

    /**
     * Describes one encoded file: its address, its frame size and its bitrate.
     */
    public static class VideoInfo {
        private String id;
        private String url;
        private int width;
        private int height;
        private int bitrate;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
