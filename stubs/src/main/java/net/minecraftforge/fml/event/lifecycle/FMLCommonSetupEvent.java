// Stand-in for Forge's FMLCommonSetupEvent: posted on the mod bus at setup; enqueued work runs after it.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Runs the enqueued work, as FML does on the main thread after setup. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
