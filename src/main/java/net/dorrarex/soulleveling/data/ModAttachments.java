package net.dorrarex.soulleveling.data;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the NeoForge data attachments used by the mod.
 * <p>
 * Attachments are serialized automatically:
 * <ul>
 *   <li>{@link #SOUL_PLAYER_DATA} uses a codec.</li>
 *   <li>{@link #EXPEDITION_STASH} uses a codec; the captured items survive death via
 *       {@code copyOnDeath()}.</li>
 *   <li>{@link #KEPT_ITEMS} stores kept items.</li>
 * </ul>
 */
public final class ModAttachments {
    /**
     * The namespace "soulleveling" prefixes every attachment id below, so renaming it orphans
     * attachments already written to saves.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "soulleveling");

    /** Soul/level data for a player. */
    public static final Supplier<AttachmentType<SoulPlayerData>> SOUL_PLAYER_DATA =
            ATTACHMENT_TYPES.register("player_data", () ->
                    AttachmentType.<SoulPlayerData>builder(SoulPlayerData::createDefault)
                            .serialize(SoulPlayerData.CODEC)
                            .build());

    /**
     * Snapshot of a player's items taken when an expedition begins. {@code copyOnDeath()} keeps it
     * across death. See {@link ExpeditionStash}.
     */
    public static final Supplier<AttachmentType<ExpeditionStash>> EXPEDITION_STASH =
            ATTACHMENT_TYPES.register("expedition_stash", () ->
                    AttachmentType.<ExpeditionStash>builder(() -> ExpeditionStash.EMPTY)
                            .serialize(ExpeditionStash.CODEC)
                            .copyOnDeath()
                            .build());

    /** Stash of items kept for the player. */
    public static final Supplier<AttachmentType<KeptItems>> KEPT_ITEMS =
            ATTACHMENT_TYPES.register("kept_items", () ->
                    AttachmentType.<KeptItems>builder(() -> KeptItems.EMPTY)
                            .serialize(KeptItems.CODEC)
                            .build());

    /**
     * The player's preferred class, as a string. Carried across death via {@code copyOnDeath()}.
     * The empty string means "not chosen" and is never written to the save file.
     */
    public static final Supplier<AttachmentType<String>> PREFERRED_CLASS =
            ATTACHMENT_TYPES.register("preferred_class", () ->
                    AttachmentType.<String>builder(() -> "")
                            .serialize(Codec.STRING, value -> !value.isEmpty())
                            .copyOnDeath()
                            .build());

    /**
     * Holder of static registrations only; never instantiated.
     */
    private ModAttachments() {
    }

    /** Hooks the deferred register into the mod event bus. */
    public static void register(IEventBus modEventBus) {
        // Must run during mod construction, before the registry freezes; suppliers above resolve
        // only after this registration fires.
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
