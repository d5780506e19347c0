// Stand-in for Minecraft 1.16.5's item (plain): an item kind known by its name.
package net.minecraft.item;

public class Item {

    private final String name;

    public Item(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
