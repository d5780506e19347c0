// Stand-in for Minecraft 1.16.5's text component (plain): plain text only.
package net.minecraft.util.text;

public interface ITextComponent {

    String getString();
}
