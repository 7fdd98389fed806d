/*
 * Static helpers that build a readable device name from the platform's build fields and a two-key
 * JSON request body.
 */
package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils
{
    public static String[] extraArgs = null;

    public static String deviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For maker "abc", model "abc 5" gives "Abc 5", while model
        // "Z1" gives "Abc Z1".
        if (model.startsWith(manufacturer))
        {
            return capitalizeFirst(model);
        }
        else
        {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    public static JSONObject buildRequestJson(final String url, final String options) throws JSONException
    {
        final JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("options", options);
        return json;
    }

    private static String capitalizeFirst(String s)
    {
        // Null or empty input gives an empty string; otherwise only the first character is
        // upper-cased and the rest is kept as is.
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
