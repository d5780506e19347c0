// Stand-in for Minecraft 1.16.5's item stack (plain): one item, or none for the empty stack.
package net.minecraft.item;

public class ItemStack {

    public static final ItemStack field_190927_a = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** The stack's item; null for the empty stack. */
    public Item func_77973_b() {
        // Gives null for the empty stack, unlike Minecraft, which gives air.
        return item;
    }

    @Override
    public String toString() {
        return item == null ? "empty" : item.toString();
    }
}
