package unnamed;

import com.selrirex.allconnect.android.model.TagsImageModel;

/**
 * One tag of the feed with the base URL its thumbnails are served from.
 */
public class TagEntry {
    private final TagsImageModel tagModel;
    private final String baseUrl;

    public TagEntry(TagsImageModel tagModel, String baseUrl) {
        this.tagModel = tagModel;
        this.baseUrl = baseUrl;
    }

    public TagsImageModel getTagModel() {
        return tagModel;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
