// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.Keyed;

public interface Recipe extends Keyed {
}
