package fr.valrirex.recipe;

import java.util.Locale;

/** Types de recettes Paper pris en charge par CustomCraft. */
public enum RecipeType {
    SHAPED,
    SHAPELESS,
    FURNACE,
    BLASTING,
    SMOKING,
    CAMPFIRE,
    STONECUTTING;

    /** Clé de langue du nom. */
    public String messageKey() {
        // Gives "type.shaped.name" for SHAPED; the root locale keeps the lowercasing independent
        // of the server's default locale.
        return "type." + name().toLowerCase(Locale.ROOT) + ".name";
    }

    /** Clé de langue de la description. */
    public String descriptionKey() {
        return "type." + name().toLowerCase(Locale.ROOT) + ".description";
    }

    /** Temps de cuisson par défaut (en ticks) selon le type. */
    public int defaultCookTime() {
        return switch (this) {
            // 0 for types without cooking; at 20 ticks per second 200 is 10 s, 100 is 5 s and 600
            // is 30 s.
            case SHAPED, SHAPELESS, STONECUTTING -> 0;
            case FURNACE -> 200;
            case BLASTING, SMOKING -> 100;
            case CAMPFIRE -> 600;
        };
    }

    /** {@code true} si cette recette utilise la grille d’établi (3×3). */
    public boolean isCrafting() {
        return this == SHAPED || this == SHAPELESS;
    }

    /** {@code true} si cette recette est une cuisson (un seul item d’entrée). */
    public boolean isCooking() {
        return this == FURNACE || this == BLASTING || this == SMOKING || this == CAMPFIRE;
    }

    /** {@code true} si cette recette utilise un seul item d’entrée. */
    public boolean usesSingleInput() {
        // Stonecutting has one input but no cook time.
        return isCooking() || this == STONECUTTING;
    }

    /** Lit un type de recette enregistré, avec compatibilité pour l’ancien {@code WORKBENCH}. */
    public static RecipeType fromPersistedName(String value) {
        // A missing value reads as SHAPED.
        if (value == null) return SHAPED;
        // " furnace " and "FURNACE" both resolve to FURNACE.
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        if (normalized.equals("WORKBENCH")) return SHAPED;
        // Unknown names throw IllegalArgumentException from valueOf.
        return valueOf(normalized);
    }
}
