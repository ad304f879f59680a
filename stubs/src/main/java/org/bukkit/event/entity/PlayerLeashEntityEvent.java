// Stand-in for Bukkit's PlayerLeashEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class PlayerLeashEntityEvent extends Event { }
