// Stand-in for Bukkit's Vehicle entity kind.
package org.bukkit.entity;

public interface Vehicle extends Entity { }
