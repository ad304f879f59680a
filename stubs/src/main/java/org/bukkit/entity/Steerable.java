// Stand-in for Bukkit's Steerable entity kind.
package org.bukkit.entity;

public interface Steerable extends Entity {
    boolean hasSaddle();
}
