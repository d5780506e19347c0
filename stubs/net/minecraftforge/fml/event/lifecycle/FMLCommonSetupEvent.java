// Stand-in for Forge 1.16.5's common setup event (plain): work queued here runs when the host says.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final List<Runnable> queuedWork = new ArrayList<>();

    public void enqueueWork(Runnable work) {
        queuedWork.add(work);
    }

    /** Runs the queued work, as the host does on its main thread after setup. */
    public void runQueuedWork() {
        queuedWork.forEach(Runnable::run);
        queuedWork.clear();
    }
}
