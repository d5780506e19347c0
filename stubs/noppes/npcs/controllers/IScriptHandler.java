// Stand-in for the NPC mod's script handler (working replacement).
package noppes.npcs.controllers;

import java.util.List;

public interface IScriptHandler {

    List<ScriptContainer> getScripts();
}
