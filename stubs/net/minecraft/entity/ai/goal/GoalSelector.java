// Stand-in for Minecraft 1.16.5's goal selector (plain): runs its goals each tick like the game.
package net.minecraft.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {

    /** The available goals. */
    public final Set<PrioritizedGoal> field_220892_d = new LinkedHashSet<>();

    /** addGoal */
    public void func_75776_a(int priority, Goal goal) {
        field_220892_d.add(new PrioritizedGoal(priority, goal));
    }

    /**
     * Stops running goals that can't continue, starts waiting goals that can (in priority order; flags are
     * not weighed), then ticks the running goals.
     */
    public void tick() {
        List<PrioritizedGoal> goals = new ArrayList<>(field_220892_d);
        goals.sort(Comparator.comparingInt(PrioritizedGoal::getPriority));
        for (PrioritizedGoal pg : goals) {
            if (pg.isRunning() && !pg.func_220772_j().func_75253_b()) {
                pg.setRunning(false);
                pg.func_220772_j().func_75251_c();
            }
        }
        for (PrioritizedGoal pg : goals) {
            if (!pg.isRunning() && pg.func_220772_j().func_75250_a()) {
                pg.setRunning(true);
                pg.func_220772_j().func_75249_e();
            }
        }
        for (PrioritizedGoal pg : goals) {
            if (pg.isRunning()) {
                pg.func_220772_j().func_75246_d();
            }
        }
    }
}
