// Stand-in for Bukkit's EnderDragon entity kind.
package org.bukkit.entity;

public interface EnderDragon extends Entity { }
