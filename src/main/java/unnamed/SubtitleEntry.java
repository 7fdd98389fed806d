/*
 * Holds a subtitle's file name, language name and download link, set once in the constructor; only
 * the name and language have getters.
 */
package unnamed;

public class SubtitleEntry {

    final String fileName;
    final String languageName;
    final String downloadLink;

    public SubtitleEntry(String name, String language, String link) {
        fileName = name;
        languageName = language;
        downloadLink = link;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getFileName() {
        return fileName;
    }
}
