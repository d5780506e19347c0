// Stand-in for the NPC mod's script container (working replacement): runs its JavaScript with the Nashorn engine.
package noppes.npcs.controllers;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptContainer {

    private final String script;
    private ScriptEngine engine;

    public ScriptContainer(String script) {
        this.script = script;
    }

    /** Calls the script's function of that name with the event; nothing happens when the script has none. */
    public void run(String function, Object event) throws ScriptException {
        if (engine == null) {
            ScriptEngine created = new ScriptEngineManager().getEngineByName("nashorn");
            if (created == null) throw new IllegalStateException("no Nashorn engine on the classpath");
            created.eval(script);
            engine = created;
        }
        try {
            ((Invocable) engine).invokeFunction(function, event);
        } catch (NoSuchMethodException noFunction) {
            // the script does not handle this hook
        }
    }
}
