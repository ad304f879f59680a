// Stand-in for Bukkit's Flying entity kind.
package org.bukkit.entity;

public interface Flying extends Entity { }
