// Stand-in for Bukkit's Creature entity kind.
package org.bukkit.entity;

public interface Creature extends Entity { }
