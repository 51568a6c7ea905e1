// Stand-in for the Bukkit API: chat colours, of which the plug-in only translates & codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;

    /** The given char followed by a colour or format code (0-9, a-f, k-o, r) becomes § and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
