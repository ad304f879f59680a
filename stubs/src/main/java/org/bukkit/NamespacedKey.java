// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

/**
 * Lacks Bukkit's validation and equals.
 */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    @Override public String toString() { return namespace + ":" + key; }
}
