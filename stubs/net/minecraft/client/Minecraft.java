// Stand-in for Minecraft 1.16.5's client (plain): the one instance and its entity renderer manager.
package net.minecraft.client;

import net.minecraft.client.renderer.entity.EntityRendererManager;

public class Minecraft {

    /**
     * Built at class load here, unlike the game's, which is set when the client is constructed.
     */
    private static final Minecraft INSTANCE = new Minecraft();

    private final EntityRendererManager rendererManager = new EntityRendererManager();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public EntityRendererManager func_175598_ae() {
        return rendererManager;
    }
}
