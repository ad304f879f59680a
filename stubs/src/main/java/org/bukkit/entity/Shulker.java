// Stand-in for Bukkit's Shulker entity kind.
package org.bukkit.entity;

public interface Shulker extends Entity { }
