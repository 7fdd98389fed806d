/*
 * Stand-in (not part of the app) for the OpenSubtitles XML-RPC API on 127.0.0.1, POST /xml-rpc.
 * It works over a folder: users.txt ("user:password" lines), the .srt files and index.txt, one
 * subtitle a line, tab-separated: file, IMDb id, movie name, year, SubLanguageID, ISO639, language
 * name, fps, download count. LogIn checks the users and hands out tokens; GetSubLanguages,
 * QuickSuggest, SearchSubtitles and DownloadSubtitles (gzip + Base64) answer from the files.
 */
package standins;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class OpenSubtitlesServer {

    private final File folder;
    private final HttpStandIn http;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Integer> downloads = new LinkedHashMap<>();

    public OpenSubtitlesServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = new HttpStandIn(port);
        http.handle("/xml-rpc", (exchange, path, body) -> HttpStandIn.Answer.text("text/xml", answer(body)));
    }

    public String url() {
        return http.url("/xml-rpc");
    }

    public void stop() {
        http.stop();
    }

    synchronized String answer(String body) throws IOException {
        try {
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String method = child(call, "methodName").getTextContent().trim();
            List<Object> params = new ArrayList<>();
            Element list = child(call, "params");
            for (Element param = list == null ? null : first(list); param != null; param = next(param)) {
                params.add(value(first(param)));
            }
            Object result = call(method, params);
            if (result == null) {
                // Wrong credentials give an XML-RPC fault here, whereas the real LogIn answers
                // with a normal struct whose status is "401 Unauthorized".
                return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultCode</name>"
                        + "<value><int>401</int></value></member><member><name>faultString</name>"
                        + "<value><string>401 Unauthorized</string></value></member></struct></value></fault></methodResponse>";
            }
            return "<?xml version=\"1.0\"?><methodResponse><params><param>" + write(result) + "</param></params></methodResponse>";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private Object call(String method, List<Object> params) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Object> data = new ArrayList<>();
        if (method.equals("LogIn")) {
            for (String line : lines("users.txt")) {
                // Only the user name and password are compared. The language and user agent that
                // the real LogIn also takes are ignored, and tokens issued here never expire.
                if (line.equals(params.get(0) + ":" + params.get(1))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    reply.put("token", token);
                    reply.put("status", "200 OK");
                    return reply;
                }
            }
            return null;
        }
        if (method.equals("NoOperation")) {
            reply.put("status", tokens.contains(params.get(0)) ? "200 OK" : "406 No session");
            return reply;
        }
        reply.put("data", data);
        if (method.equals("GetSubLanguages")) {
            Set<String> seen = new HashSet<>();
            for (String[] sub : index()) {
                if (seen.add(sub[4])) {
                    data.add(map("SubLanguageID", sub[4], "LanguageName", sub[6], "ISO639", sub[5]));
                }
            }
        } else if (!tokens.contains(params.get(0))) {
            reply.put("status", "401 Unauthorized");
            return reply;
        } else if (method.equals("QuickSuggest")) {
            Map<String, Map<String, Object>> movies = new LinkedHashMap<>();
            for (String[] sub : index()) {
                if (sub[4].equals(params.get(2))
                        && sub[2].toLowerCase().contains(String.valueOf(params.get(1)).toLowerCase())) {
                    Map<String, Object> movie = movies.get(sub[1]);
                    if (movie == null) {
                        movie = map("MovieName", sub[2], "MovieYear", sub[3], "MovieKind", "movie",
                                "IDMovieIMDB", imdb(sub[1]), "MovieImdbRating", "", "SubtitlesFound", "0");
                        movies.put(sub[1], movie);
                    }
                    movie.put("SubtitlesFound", String.valueOf(Integer.parseInt((String) movie.get("SubtitlesFound")) + 1));
                }
            }
            data.addAll(movies.values());
        } else if (method.equals("SearchSubtitles")) {
            // Each query matches on imdbid and sublanguageid alone. Other search keys of the real
            // API, such as moviehash or a text query, and its result limit argument, are ignored.
            for (Object query : (List<?>) params.get(1)) {
                Map<?, ?> q = (Map<?, ?>) query;
                List<String[]> index = index();
                for (int id = 0; id < index.size(); id++) {
                    String[] sub = index.get(id);
                    if (imdb(sub[1]).equals(imdb(String.valueOf(q.get("imdbid")))) && sub[4].equals(q.get("sublanguageid"))) {
                        // SubRating is fixed at "0.0" and SubDownloadLink is empty, unlike the
                        // real service. Here a subtitle's content is available only through
                        // DownloadSubtitles.
                        data.add(map("IDSubtitleFile", String.valueOf(id + 1),
                                "MovieReleaseName", sub[0].replaceAll("\\.srt$", ""), "SubFormat", "srt",
                                "SubDownloadsCnt", String.valueOf(downloads(sub)), "ISO639", sub[5],
                                "LanguageName", sub[6], "MovieFPS", sub[7], "SubRating", "0.0",
                                "SubDownloadLink", "", "IDMovieImdb", imdb(sub[1]),
                                "SubEncoding", "UTF-8"));
                    }
                }
            }
        } else if (method.equals("DownloadSubtitles")) {
            List<String[]> index = index();
            for (Object id : (List<?>) params.get(1)) {
                int n = Integer.parseInt(String.valueOf(id)) - 1;
                if (n >= 0 && n < index.size()) {
                    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                        out.write(Files.readAllBytes(new File(folder, index.get(n)[0]).toPath()));
                    }
                    downloads.put(index.get(n)[0], downloads(index.get(n)) + 1);
                    data.add(map("idsubtitlefile", String.valueOf(id),
                            "data", Base64.getEncoder().encodeToString(gzip.toByteArray())));
                }
            }
        }
        reply.put("status", "200 OK");
        return reply;
    }

    private int downloads(String[] sub) {
        Integer count = downloads.get(sub[0]);
        return count != null ? count : Integer.parseInt(sub[8]);
    }

    private static String imdb(String id) {
        return id.replaceFirst("^tt", "").replaceFirst("^0+", "");
    }

    private List<String[]> index() throws IOException {
        List<String[]> index = new ArrayList<>();
        for (String line : lines("index.txt")) {
            String[] sub = line.split("\t");
            if (sub.length >= 9) {
                index.add(sub);
            }
        }
        return index;
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        File file = folder == null ? null : new File(folder, name);
        if (file != null && file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Object value(Element value) {
        Element typed = first(value);
        if (typed == null) {
            return value.getTextContent();
        }
        if (typed.getTagName().equals("array")) {
            List<Object> list = new ArrayList<>();
            for (Element item = first(first(typed)); item != null; item = next(item)) {
                list.add(value(item));
            }
            return list;
        }
        if (typed.getTagName().equals("struct")) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Element member = first(typed); member != null; member = next(member)) {
                map.put(child(member, "name").getTextContent(), value(child(member, "value")));
            }
            return map;
        }
        return typed.getTextContent();
    }

    private static String write(Object value) {
        StringBuilder out = new StringBuilder("<value>");
        if (value instanceof Map) {
            out.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append("<member><name>").append(e.getKey()).append("</name>").append(write(e.getValue())).append("</member>");
            }
            out.append("</struct>");
        } else if (value instanceof List) {
            out.append("<array><data>");
            for (Object item : (List<?>) value) {
                out.append(write(item));
            }
            out.append("</data></array>");
        } else {
            out.append("<string>").append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")).append("</string>");
        }
        return out.append("</value>").toString();
    }

    private static Element child(Element parent, String name) {
        for (Element e = first(parent); e != null; e = next(e)) {
            if (e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static Element first(Element parent) {
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element next(Element e) {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
