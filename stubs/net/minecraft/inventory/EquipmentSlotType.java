// Stand-in for Minecraft 1.16.5's equipment slots (plain).
package net.minecraft.inventory;

public enum EquipmentSlotType {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
