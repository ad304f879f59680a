// Stand-in for Bukkit's Slime entity kind.
package org.bukkit.entity;

public interface Slime extends Entity { }
