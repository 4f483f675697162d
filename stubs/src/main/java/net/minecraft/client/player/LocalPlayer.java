// Stand-in for Minecraft's LocalPlayer (not available here): the client's own player: input, permission level, messages to the GUI, and picking what the crosshair hits.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private int permissionLevel;

    /** What the server player rides, as the client sees it (riding is not done again on the client). */
    public Entity clientVehicle;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * This stub only returns the field the host sets; in Minecraft the vehicle is whatever the
     * player started riding.
     */
    @Override
    public Entity getVehicle() { return clientVehicle; }

    @Override
    public boolean isPassenger() { return clientVehicle != null; }

    /** The operator level the server grants (the host copies it). */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Action bar text goes to the GUI overlay message, the rest to the chat. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft minecraft = Minecraft.getInstance();
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    /** The first block along the view within the distance. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
}
