/*
 * Parses JSON into an instance of the given class, using one Gson per converter.
 */
package unnamed;

import com.google.gson.Gson;

public class JsonConverter {

    private final Gson gson = new Gson();

    public <T> T parse(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
