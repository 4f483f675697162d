// Stand-in for Minecraft's Player (not available here): a living entity played by someone: profile, inventory, abilities, food and item cooldowns.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        // Always false in this stub, unlike Minecraft, where it follows the player's game mode.
        return false;
    }

    public boolean canUseGameMasterBlocks() {
        return abilities.instabuild && hasPermissions(2);
    }

    public boolean hasPermissions(int level) {
        // Always false in this stub, unlike Minecraft, which compares the given level with the
        // player's permission level.
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void closeContainer() {
    }

    public void setExperienceLevels(int levels) {
        this.experienceLevel = levels;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored, and the item gets no throw motion or pickup delay, unlike
        // Minecraft's drop.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** A melee hit with the held item: the attack event, then damage from the attack-damage attribute. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled() || !target.isAttackable()
                || target.skipAttackInteraction(this)) {
            return;
        }
        // Only the attribute counts here, while Minecraft also scales damage by the attack
        // cooldown and adds critical, enchantment and knockback effects.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        target.hurt(damageSources().playerAttack(this), damage);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** A dead player stays until the game respawns them. */
    @Override
    protected void onDeath() {
    }

    @Override
    public boolean isPickable() {
        return !isSpectator();
    }
}
