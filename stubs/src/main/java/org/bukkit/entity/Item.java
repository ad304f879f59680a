// Stand-in for Bukkit's Item entity kind.
package org.bukkit.entity;

public interface Item extends Entity { }
