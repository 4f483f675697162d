package net.dorrarex.soulleveling.block;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrarex.soulleveling.SoulLevelingMod;

/**
 * Soul Leveling's block registry — the Soul Grave and nothing else.
 *
 * <p>Properties: unbreakable, blast-proof, no loot table, no occlusion, blocks pushing,
 * emits a faint {@code lightLevel(5)} so it remains locatable in dark places, but does not spawn mobs.
 */
public final class ModBlocks {

    private ModBlocks() {}

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SoulLevelingMod.MOD_ID);

    /**
     * The block id "soul_grave" is stored in saved worlds; renaming it would orphan graves that
     * were already placed.
     */
    public static final DeferredBlock<SoulGraveBlock> SOUL_GRAVE = BLOCKS.registerBlock(
            "soul_grave",
            SoulGraveBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .sound(SoundType.DEEPSLATE)
                    // strength(-1, 3.6M) = unbreakable + blast-proof.
                    .strength(-1.0F, 3600000.0F)
                    .noLootTable()
                    .noOcclusion()
                    // Faint glow so the grave is locatable at night/underground.
                    .lightLevel(state -> 5)
                    .pushReaction(PushReaction.BLOCK)
                    // No mob may spawn on the grave.
                    .isValidSpawn((state, level, pos, entityType) -> Blocks.never(state, level,
                            pos, entityType)));

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
