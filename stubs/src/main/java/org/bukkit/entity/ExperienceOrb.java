// Stand-in for Bukkit's ExperienceOrb entity kind.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity { }
