// Stand-in for Bukkit's Monster entity kind.
package org.bukkit.entity;

public interface Monster extends Creature { }
