/*
 * Rewrites text letter by letter into a replacement alphabet while leaving legacy formatting codes
 * and brace placeholders untouched. convert walks the string, copying two-character codes that
 * start with § and whole {…} spans verbatim. Every other code point goes to appendConverted, which
 * strips accents through Unicode decomposition, looks up the base letter case-insensitively in
 * mapAsciiBase, and then reattaches the accent marks.
 */
package fr.valrirex.util;

import java.text.Normalizer;
import java.util.Locale;

public final class SmallCaps {

    private SmallCaps() {
    }

    public static String convert(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder(input.length());
        int i = 0;
        while (i < input.length()) {
            char current = input.charAt(i);
            // A lone § at the very end has no code after it and is converted like any other
            // character.
            if (current == '§' && i + 1 < input.length()) {
                out.append(current).append(input.charAt(i + 1));
                i += 2;
                continue;
            }
            if (current == '{') {
                int end = input.indexOf('}', i + 1);
                // An unmatched { is not a placeholder, so it falls through to conversion one
                // character at a time.
                if (end >= 0) {
                    out.append(input, i, end + 1);
                    i = end + 1;
                    continue;
                }
            }
            int codePoint = input.codePointAt(i);
            appendConverted(out, codePoint);
            // Advancing by charCount keeps surrogate pairs together.
            i += Character.charCount(codePoint);
        }
        return out.toString();
    }

    private static void appendConverted(StringBuilder out, int codePoint) {
        String source = new String(Character.toChars(codePoint));
        String decomposed = Normalizer.normalize(source, Normalizer.Form.NFD);
        int base = decomposed.codePointAt(0);
        String converted = mapAsciiBase(base);
        if (converted != null) {
            out.append(converted);
            // For example, é decomposes to e plus a combining acute accent; the e is replaced from
            // the table and the accent mark is appended after it.
            out.append(decomposed, Character.charCount(base), decomposed.length());
            return;
        }

        // Letters whose decomposition has no ASCII base get fixed replacements here, with upper
        // and lower case treated alike; all other code points are kept unchanged.
        switch (codePoint) {
            case '\u00c6', '\u00e6' -> out.append("\u1d00\u1d07");
            case '\u00d0', '\u00f0' -> out.append('\u1d05');
            case '\u00d8', '\u00f8' -> out.append('\u1d0f');
            case '\u00de', '\u00fe' -> out.append('\u1d1b').append('\u029c');
            case '\u0152', '\u0153' -> out.append("\u1d0f\u1d07");
            default -> out.appendCodePoint(codePoint);
        }
    }

    private static String mapAsciiBase(int codePoint) {
        char lower = Character.toString(codePoint).toLowerCase(Locale.ROOT).charAt(0);
        return switch (lower) {
            case 'a' -> "\u1d00";
            case 'b' -> "\u0299";
            case 'c' -> "\u1d04";
            case 'd' -> "\u1d05";
            case 'e' -> "\u1d07";
            case 'f' -> "\ua730";
            case 'g' -> "\u0262";
            case 'h' -> "\u029c";
            case 'i' -> "\u026a";
            case 'j' -> "\u1d0a";
            case 'k' -> "\u1d0b";
            case 'l' -> "\u029f";
            case 'm' -> "\u1d0d";
            case 'n' -> "\u0274";
            case 'o' -> "\u1d0f";
            case 'p' -> "\u1d18";
            case 'q' -> "q";
            case 'r' -> "\u0280";
            case 's' -> "s";
            case 't' -> "\u1d1b";
            case 'u' -> "\u1d1c";
            case 'v' -> "\u1d20";
            case 'w' -> "\u1d21";
            case 'x' -> "x";
            case 'y' -> "\u028f";
            case 'z' -> "\u1d22";
            default -> null;
        };
    }
}
