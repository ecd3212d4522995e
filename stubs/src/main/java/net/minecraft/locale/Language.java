// Stand-in for Minecraft's Language (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** English translations read from assets/<modId>/lang/en_us.json; missing files are ignored. */
public final class Language {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private Language() {}

    public static void load(String modId) {
        String resource = "assets/" + modId + "/lang/en_us.json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                if (json == null) return;
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    // Non-primitive values are skipped here, whereas the game's loader rejects any
                    // entry that is not a string.
                    if (e.getValue().isJsonPrimitive()) TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception ignored) {
            // a broken or unreadable file leaves the keys untranslated
        }
    }

    public static String translate(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
