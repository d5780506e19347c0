// Stand-in for Minecraft 1.16.5's AI goal (plain).
package net.minecraft.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {

    /** canUse */
    public abstract boolean func_75250_a();

    /** canContinueToUse */
    public boolean func_75253_b() {
        return func_75250_a();
    }

    /** start */
    public void func_75249_e() {
    }

    /** stop */
    public void func_75251_c() {
    }

    /** tick */
    public void func_75246_d() {
    }

    /** setFlags; the stand-in selector does not weigh flags. */
    public void func_220684_a(EnumSet<Flag> flags) {
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
