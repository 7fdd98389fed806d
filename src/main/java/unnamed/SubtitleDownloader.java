/*
 * Searches for subtitles and downloads them from an XML-RPC subtitle service, storing each
 * download under the app's files directory as an SRT file and as a converted WebVTT file. Both
 * public methods return deferred Observables, so each subscription makes its own network call with
 * the stored login token. A download decompresses the first data entry of the reply, writes it as
 * SRT, rewrites its timestamps for VTT, writes that, and emits a SubtitleInfo holding both
 * absolute paths. File paths are built from the media title and from service data, so
 * requireInside checks each target against the files directory.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import rx.Observable;
import rx.functions.Func0;

public class SubtitleDownloader implements SubtitleService {
    private final AllConnectApplication application;
    private final String baseUrl;
    private final String userAgent;

    public SubtitleDownloader(AllConnectApplication application) {
        this.application = application;

        baseUrl = SubtitleUtils.getBaseUrl(application);
        userAgent = application.getResources().getString(R.string.open_subtitle_user_agent);
    }

    /**
     * Layout: filesDir/<first arg>/<language>/vtt/<first>_<second>_<language>_<name>_<format>.vtt.
     * downloadSubtitle passes the title, the IMDb id, the ISO 639 code, the language name and the
     * fps. For example, "Film", "123", "en", "English" and "23.976" give
     * filesDir/Film/en/vtt/Film_123_en_English_23.976.vtt.
     */
    private File vttFile(String movieHashSeven, String movieHashID, String subLanguageID, String movieName,
                         String subFormat) {

        File filesDir = application.getFilesDir();
        File subDir = new File(filesDir, "/" + movieHashSeven + "/" + subLanguageID + "/vtt");
        // Checked before mkdirs, so a path that resolves outside filesDir throws before any
        // directory is created.
        requireInside(filesDir, subDir);
        subDir.mkdirs();
        Logger.debug("filesDir=%s", subDir);

        File[] subfiles = subDir.listFiles();

        // delete 'old' subtitle file before create a new one
        for (File file : subfiles) {
            String fileName = file.getName();
            if (fileName.contains(movieHashSeven) && fileName.contains(subLanguageID)) {
                Logger.debug("replaceVttSubFile(), delete existing subtitle file=%s", fileName);
                file.delete();
            }
        }

        File subFile = new File(subDir, movieHashSeven + "_" + movieHashID + "_" + subLanguageID + "_" + movieName
                + "_" + subFormat + ".vtt");
        requireInside(filesDir, subFile);
        return subFile;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * separator suffix refuses the base directory itself and siblings sharing its prefix, such as
     * "files2" beside "files". An I/O error while resolving is also reported as
     * IllegalArgumentException.
     */
    private static void requireInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Subtitle path outside files directory: " + file);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private String extractSubtitleText(Object result, String subEncoding) throws IOException {

        final HashMap<String, Object[]> resp = (HashMap<String, Object[]>) result;
        final Object[] dataResult = resp.get("data");

        String data = SubtitleUtils.decompressGzip(subEncoding,
                (String) ((HashMap<String, Object>) dataResult[0]).get("data"));
        return data;
    }

    /**
     * Mirrors vttFile with an "srt" directory and a ".srt" suffix, including the same cleanup and
     * both path checks.
     */
    private File srtFile(String movieHashSeven, String movieHashID, String subLanguageID, String movieName,
                         String subFormat) {

        File filesDir = application.getFilesDir();
        File subDir = new File(filesDir, "/" + movieHashSeven + "/" + subLanguageID + "/srt");
        requireInside(filesDir, subDir);
        subDir.mkdirs();
        Logger.debug("filesDir=%s", subDir);

        File[] subfiles = subDir.listFiles();

        // delete 'old' subtitle file before create a new one
        for (File file : subfiles) {
            String fileName = file.getName();
            if (fileName.contains(movieHashSeven) && fileName.contains(subLanguageID)) {
                Logger.debug("replaceSrtSubFile(), delete existing subtitle file=%s", fileName);
                file.delete();
            }
        }

        File subFile = new File(subDir, movieHashSeven + "_" + movieHashID + "_" + subLanguageID + "_" + movieName
                + "_" + subFormat + ".srt");
        requireInside(filesDir, subFile);
        return subFile;
    }

    /**
     * Converts SRT text to WebVTT by adding the header and using '.' as the millisecond separator.
     */
    private String convertToVtt(String text) {

        // The header ends in CRLF and a blank line. Only the comma before milliseconds changes,
        // and only when the hour has two digits, so cue numbers and text stay as they are.
        String vttText = "WEBVTT\r\n\r\n" + text;
        // 00:03:45,224 -> 00:03:45.224
        Pattern timePattern = Pattern.compile("(\\d\\d:\\d\\d:\\d\\d),(\\d\\d\\d)");
        // replaceAll rewrites every match in one pass, so both timestamps on a cue's timing line
        // change.
        vttText = timePattern.matcher(vttText).replaceAll("$1.$2");

        return vttText;
    }

    /**
     * Downloads an SRT subtitle and stores it both as SRT and as VTT file.
     */
    @Override
    public Observable<SubtitleInfo> downloadSubtitle(final SearchSubtitles subtitle, final MediaInfo mediaInfo) {
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return load();
            }

            public Observable<SubtitleInfo> load() {
                String format = subtitle.getSubFormat();
                // Only "srt" in any letter case is downloaded. Any other format gives an error
                // result without a network call.
                if(format.equalsIgnoreCase("srt")) {
                    Observable<SubtitleInfo> ret;
                    try {
                        URL url = new URL(baseUrl);
                        XMLRPCClient client = new XMLRPCClient(url, userAgent);

                        HashMap<String, Object> result;
                        // The arguments are the stored login token and a one-element array holding
                        // the subtitle file id.
                        result = (HashMap<String, Object>) client
                                .call("DownloadSubtitles",
                                        SubtitleUtils.getLoginToken(application),
                                        new Object[]{subtitle
                                                .getIdSubtitleFile()});
                        Logger.debug("IDsubtitleFile:%s",
                                subtitle.getIdSubtitleFile());

                        String srtText = extractSubtitleText(result, subtitle.getSubEncoding());

                        File srtFile = srtFile(mediaInfo.getTitle(), subtitle.getIdMovieImdb(),
                                subtitle.getIso639(), subtitle.getLanguageName(), subtitle.getMovieFps());

                        // The SRT file is written before the VTT file, so a later failure can
                        // leave the SRT file on disk when the error is emitted.
                        FileOutputStream writer = new FileOutputStream(srtFile);
                        try {
                            // getBytes uses the platform default charset, here and for the VTT
                            // file.
                            writer.write(srtText.getBytes());
                        } finally {
                            writer.close();
                        }

                        // srtText now holds the VTT text that is written next.
                        srtText = convertToVtt(srtText);

                        File vttSubFile = vttFile(mediaInfo.getTitle(), subtitle.getIdMovieImdb(),
                                subtitle.getIso639(), subtitle.getLanguageName(), subtitle.getMovieFps());

                        writer = new FileOutputStream(vttSubFile);
                        try {
                            writer.write(srtText.getBytes());
                        } finally {
                            writer.close();
                        }

                        Map<SubtitleInfo.SubtitleFormat, String> subtitleFiles = new HashMap<>();
                        subtitleFiles.put(SubtitleInfo.SubtitleFormat.SRT, srtFile.getAbsolutePath());
                        subtitleFiles.put(SubtitleInfo.SubtitleFormat.VTT, vttSubFile.getAbsolutePath());
                        SubtitleInfo.SubtitleInfoBuilder builder = new SubtitleInfo.SubtitleInfoBuilder(
                                subtitle.getLanguageName(), subtitle.getIso639(), subtitleFiles);

                        ret = Observable.just(builder.build());
                    } catch (MalformedURLException e) {
                        Logger.error("Base url can not be parsed");
                        ret = Observable.error(e);
                    } catch (XMLRPCException e) {
                        Logger.error("XMLRPC exception", e);
                        ret = Observable.error(e);
                    } catch (IOException e) {
                        Logger.error("IOException, e=%s", e);
                        ret = Observable.error(e);
                    } catch (IllegalArgumentException e) {
                        Logger.error("Invalid subtitle path, e=%s", e);
                        ret = Observable.error(e);
                    }
                    return ret;
                } else {
                    return Observable.error(
                        new Throwable(String.format("unknown subtitle format, format=%s", format)));
                }
            }
        });
    }

    @Override
    public Observable<List<SearchSubtitles>> searchSubtitles(final String language,
                                                      final QuickSuggest quickSuggest) {

        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return load();
            }

            @SuppressWarnings("unchecked")
            public Observable<List<SearchSubtitles>> load() {
                Observable<List<SearchSubtitles>> ret;
                List<SearchSubtitles> sortRet = new ArrayList<>();
                try {
                    URL url = new URL(baseUrl);
                    XMLRPCClient client = new XMLRPCClient(url, userAgent);

                    // One query map with "imdbid" and "sublanguageid", sent together with the
                    // login token.
                    HashMap<String, Object> requestData = new HashMap<>();
                    requestData.put("imdbid", quickSuggest.getImdbId());
                    requestData.put("sublanguageid", language);

                    HashMap<String, Object[]> result;
                    result = (HashMap<String, Object[]>) client.call(
                            "SearchSubtitles",
                            SubtitleUtils.getLoginToken(application),
                            new Object[]{requestData});

                    Logger.debug("title:%s, language:%s",
                            quickSuggest.getImdbId(), language);

                    Logger.debug("searchSubtitles(), resp=%s", result.toString());

                    final Object[] dataResult = result.get("data");
                    // Every element of the reply's "data" array must be a string map, and each
                    // becomes one SearchSubtitles.
                    for (Object aDataResult : dataResult) {
                        HashMap<String, String> schedule = (HashMap<String, String>) aDataResult;
                        SearchSubtitles subtitle = new SearchSubtitles.MapFactory().fromMap(schedule);
                        sortRet.add(subtitle);
                    }

                    // Sorted by download count, highest first: counts 10, 250 and 40 come out as
                    // 250, 40, 10. The counts are parsed with Integer.valueOf, so a non-numeric
                    // count throws NumberFormatException during the sort.
                    Collections.sort(sortRet, new Comparator<SearchSubtitles>() {
                        @Override
                        public int compare(SearchSubtitles lhs, SearchSubtitles rhs) {
                            return Integer.valueOf(rhs.getSubDownloadsCnt())
                                    - Integer.valueOf(lhs.getSubDownloadsCnt());
                        }
                    });

                    ret = Observable.just(sortRet);
                } catch (MalformedURLException e) {
                    Logger.error("searchSubtitles(), Base url can not be parsed");
                    ret = Observable.error(e);
                } catch (XMLRPCException e) {
                    Logger.error("searchSubtitles(), XMLRPC exception", e);
                    ret = Observable.error(e);
                }

                return ret;
            }
        });
    }
}
