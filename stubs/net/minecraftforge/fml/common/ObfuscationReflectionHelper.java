// Stand-in for Forge 1.16.5's ObfuscationReflectionHelper (plain): names are already the runtime (SRG) names.
package net.minecraftforge.fml.common;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {

    public static Field findField(Class<?> clazz, String fieldName) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Unable to find field " + fieldName + " on " + clazz.getName(), e);
        }
    }
}
