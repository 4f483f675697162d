// Stand-in for Minecraft's AbstractClientPlayer (not available here): a player as the client sees it: its tab-list info, skin, game mode and skin-part flags.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    /** The skin parts shown (hat, jacket, sleeves...), one bit each; kept here as the client copies it. */
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = SynchedEntityData.defineId(AbstractClientPlayer.class, new EntityDataSerializer<Byte>() {
    });
    public final ClientLevel clientLevel;
    /** Head yaw now and on the previous tick, as the renderer reads them. */
    public float yHeadRot;
    public float yHeadRotO;
    /** Whether the last move ran into a wall (no physics here: set by the host if at all). */
    public boolean horizontalCollision;
    private GameType gameMode = GameType.SURVIVAL;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.clientLevel = level;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // This stub starts with all seven skin parts shown, unlike Minecraft's Player, which
        // defines this flag starting at zero.
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0x7F);
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm mainArm) { this.mainArm = mainArm; }

    public PlayerInfo getPlayerInfo() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null || minecraft.getConnection() == null ? null : minecraft.getConnection().getPlayerInfo(getUUID());
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }

    public GameType getGameMode() { return gameMode; }

    /** The game mode the server reports (the host copies it). */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().mayfly = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
    }

    /**
     * This stub reads its own gameMode field; Minecraft reads the tab-list info and gives false
     * when there is none.
     */
    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
}
