/*
 * Produces a lowercase namespaced block ID such as minecraft:stone for a block. resolve tries the
 * block data string first. It then tries a Keyed key or a getRegistryName/getRegistryKey result,
 * on the block data and then on the block state, and last the given material. Each candidate
 * passes through normalize, so the result either matches the ID pattern or is null. A LinkageError
 * or RuntimeException in the block lookups jumps straight to the material.
 */
package dev.quabevex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/** Resolves namespaced block IDs, falling back to registry methods found on hybrid servers. */
final class BlockIdResolver {
    /**
     * Requires a namespace and a colon, so after normalize "minecraft:stone" passes and a bare
     * "stone" gives null.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    private static final String[] HYBRID_ID_METHODS = {"getRegistryName", "getRegistryKey"};

    private BlockIdResolver() { }

    static String resolve(Block block, Material effectiveMaterial) {
        if (block != null) try {
            BlockData data = block.getBlockData();
            String id = fromBlockDataString(data.getAsString());
            // An air result is not accepted from the data string and falls through to the
            // reflective lookups and finally the material.
            if (id != null && !id.equals("minecraft:air")) return id;
            if ((id = reflectHybridId(data)) != null) return id;
            if ((id = reflectHybridId(block.getState())) != null) return id;
        } catch (LinkageError | RuntimeException ignored) { }
        return fromMaterial(effectiveMaterial);
    }

    static String fromBlockDataString(String value) {
        if (value == null) return null;
        // Cuts off the block-state properties, e.g. "minecraft:oak_stairs[facing=north]" becomes
        // "minecraft:oak_stairs".
        int properties = value.indexOf('[');
        return normalize(properties >= 0 ? value.substring(0, properties) : value);
    }

    static String fromMaterial(Material material) {
        if (material == null) return null;
        // If the key lookup fails, the enum name is used instead, so STONE gives minecraft:stone.
        try { return normalize(material.getKey().toString()); }
        catch (LinkageError ignored) { return normalize("minecraft:" + material.name()); }
        catch (RuntimeException ignored) { return normalize("minecraft:" + material.name()); }
    }

    static String normalize(String value) {
        if (value == null) return null;
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return ID.matcher(normalized).matches() ? normalized : null;
    }

    // Looks up a registry ID via Keyed or, failing that, by reflection on known method names.
    private static String reflectHybridId(Object object) {
        if (object == null) return null;
        if (object instanceof Keyed) {
            NamespacedKey key = ((Keyed) object).getKey();
            String id = key == null ? null : normalize(key.toString());
            if (id != null) return id;
        }
        for (String methodName : HYBRID_ID_METHODS) try {
            Method method = object.getClass().getMethod(methodName);
            if (method.getParameterTypes().length != 0) continue;
            Object value = method.invoke(object);
            String id = normalize(value == null ? null : value.toString());
            if (id != null) return id;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | RuntimeException ignored) { }
        return null;
    }
}
