package fr.valrirex.util;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/** Recipe ids: the key custom_<id> on the server and the entry's key in recipes.yml. */
public final class RecipeId {
    /** 1 to 32 characters, the name dialog's maxLength; all of them are safe in both keys. */
    private static final Pattern VALID = Pattern.compile("[a-z0-9_-]{1,32}");

    private RecipeId() {
    }

    /** " Magic " becomes "magic"; Locale.ROOT keeps the lower-casing independent of the server. */
    public static String normalize(String raw) {
        return raw.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isValid(String id) {
        return id != null && VALID.matcher(id).matches();
    }

    /** The first of recipe_1, recipe_2, ... that is not taken. */
    public static String generate(Predicate<String> taken) {
        int number = 1;
        while (taken.test("recipe_" + number)) {
            number++;
        }
        return "recipe_" + number;
    }
}
