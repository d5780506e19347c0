// Stand-in for the NPC mod's per-NPC script data (working replacement): the NPC's script containers.
package noppes.npcs.entity.data;

import java.util.ArrayList;
import java.util.List;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

public class DataScript implements IScriptHandler {

    private final List<ScriptContainer> scripts = new ArrayList<>();

    @Override
    public List<ScriptContainer> getScripts() {
        return scripts;
    }
}
