// Stand-in for Forge 1.16.5's registry object (plain): holds a registered value.
package net.minecraftforge.fml;

public class RegistryObject<T> {

    private final T value;

    public RegistryObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
