// Stand-in for WorldGuard's CommandUtils: turns backtick colour macros into colour codes.
package com.sk89q.worldguard.commands;

public final class CommandUtils {
    /** Macro letters and, at the same index, the colour code each stands for. */
    private static final String MACROS = "rRyYgGcCbBpPwx";
    private static final String CODES = "c4e6a2b391d5fr";

    private CommandUtils() { }

    public static String replaceColorMacros(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int macro = text.charAt(i) == '`' && i + 1 < text.length()
                    ? MACROS.indexOf(text.charAt(i + 1)) : -1;
            if (macro < 0) {
                result.append(text.charAt(i));
            } else {
                result.append('\u00a7').append(CODES.charAt(macro));
                i++;
            }
        }
        return result.toString();
    }
}
