// Stand-in for FML's IModBusEvent (not available here): marks events fired on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
