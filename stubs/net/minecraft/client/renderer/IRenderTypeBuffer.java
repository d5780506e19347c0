// Stand-in for Minecraft 1.16.5's render buffers (plain): only handed through to the renderers.
package net.minecraft.client.renderer;

/**
 * Empty here; Minecraft's interface declares getBuffer.
 */
public interface IRenderTypeBuffer {
}
