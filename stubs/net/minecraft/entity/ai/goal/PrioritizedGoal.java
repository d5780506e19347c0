// Stand-in for Minecraft 1.16.5's prioritized goal (plain): a goal in a selector, with its priority and running state.
package net.minecraft.entity.ai.goal;

public class PrioritizedGoal {

    private final Goal goal;
    private final int priority;
    private boolean running;

    public PrioritizedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** getGoal */
    public Goal func_220772_j() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
