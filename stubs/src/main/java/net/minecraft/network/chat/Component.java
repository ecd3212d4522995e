// Stand-in for Minecraft's Component (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.locale.Language;

public class Component {
    private static final Component EMPTY = new Component("", null, new Object[0]);
    private final String text;   // literal text, or null for a translatable component
    private final String key;    // translation key, or null for a literal component
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args == null ? new Object[0] : args.clone());
    }
    public static Component empty() { return EMPTY; }

    public String getString() {
        return text != null ? text : format(Language.translate(key), args);
    }

    /** Fills %s (in order), %N$s (by position) and %% ; anything else is kept as written. */
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            char n = pattern.charAt(i + 1);
            if (n == '%') { out.append('%'); i++; continue; }
            if (n == 's') { out.append(arg(args, next++, "%s")); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                out.append(arg(args, index, pattern.substring(i, j + 2)));
                i = j + 1;
                continue;
            }
            // Any other % sequence is kept as written here, whereas the game treats it as a format
            // error and shows the whole translated pattern unformatted.
            out.append(c);
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index, String fallback) {
        // A missing argument leaves its placeholder in the text here, whereas the game counts it
        // as a format error and shows the whole pattern unformatted.
        if (index < 0 || index >= args.length) return fallback;
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override public String toString() {
        return text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
