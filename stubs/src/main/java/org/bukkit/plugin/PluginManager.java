// Stand-in for Bukkit's PluginManager: plug-ins by name, and events dispatched by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getDescription().getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }
    /**
     * Listeners stay registered here and callEvent skips them; Bukkit unregisters them on disable.
     */
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Public methods only; Bukkit also scans private ones and checks for one Event parameter.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) registrations.add(new Registration(handler, method, listener, plugin));
        }
        // The sort is stable, so handlers of one priority keep the order they were registered in.
        registrations.sort(Comparator.comparing(registration -> registration.handler.priority()));
    }

    /** Calls each handler of an enabled plug-in that takes this event, LOWEST to MONITOR. */
    public void callEvent(Event event) {
        for (Registration registration : registrations) {
            boolean cancelled = event instanceof Cancellable && ((Cancellable) event).isCancelled();
            if (!registration.plugin.isEnabled() || cancelled && registration.handler.ignoreCancelled()
                    || !registration.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException exception) {
                // A handler's exception stops dispatch here; Bukkit logs it and goes on.
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private static final class Registration {
        final EventHandler handler;
        final Method method;
        final Listener listener;
        final Plugin plugin;

        Registration(EventHandler handler, Method method, Listener listener, Plugin plugin) {
            this.handler = handler;
            this.method = method;
            this.listener = listener;
            this.plugin = plugin;
        }
    }
}
