// Stand-in for NeoForge's RegisterKeyMappingsEvent (not available here): the mod-bus step where mods list their key mappings; the list is kept for the host.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    /**
     * Only kept here; NeoForge also adds it to the game options.
     */
    public void register(KeyMapping mapping) { mappings.add(mapping); }
}
