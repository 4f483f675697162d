package net.dorrarex.soulleveling.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.ShopDef;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.s2c.MerchantOpenPayload;

/**
 * Run-scoped merchant inventory. The stock is rolled once, from the shop's offers and loot tables,
 * the first time a player opens a merchant in that run; buying spends the player's souls and re-sends
 * the same screen, so untouched offers stay exactly as they were.
 *
 * <p>Everything lives in one map, so forgetting a run is one call ({@link #forgetRun}).
 */
public final class MerchantService {
    private MerchantService() {
    }

    /** Maximum distance from the merchant for buying. */
    private static final double REACH = 8.0;

    /** One purchasable line, as rolled for one player. Sold-out state lives here, not client-side. */
    private static final class Slot {
        private final ItemStack stack;
        private final long price;
        private int left;

        private Slot(ItemStack stack, long price, int left) {
            this.stack = stack;
            this.price = price;
            this.left = left;
        }
    }

    /**
     * Stock belongs to a player at one merchant inside a run: everyone rolls their own, so one
     * player buying out an offer never hides it from the rest.
     */
    private record Key(UUID run, UUID merchant, UUID player) {
    }

    /**
     * Not thread-safe; every access is expected on the server thread. Entries persist until
     * forgetRun or clearAll.
     */
    private static final Map<Key, List<Slot>> STOCKS = new HashMap<>();

    /** Open a merchant from an interaction. Requires an active run and a known shop. */
    public static void open(ServerPlayer player, Merchant merchant) {
        Optional<Expedition> run = runOf(player, merchant);
        if (run.isEmpty()) {
            return;
        }
        Optional<ShopDef> shop = merchant.shop().flatMap(id -> ContentRegistry.get().shop(id));
        if (shop.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.merchant.no_shop", merchant.shop().map(Object::toString).orElse("?")), true);
            return;
        }
        // Rolled only on the first open for this key; later opens and buys reuse the same slots,
        // so loot-table offers are not rerolled by reopening.
        List<Slot> slots = STOCKS.computeIfAbsent(new Key(run.get().id(), merchant.getUUID(), player.getUUID()),
                k -> roll(shop.get(), player, merchant));
        send(player, merchant, shop.get(), slots);
    }

    /** Buy one offer. The client only ever names an index. */
    public static void buy(ServerPlayer player, int entityId, int index) {
        // The entity id, distance and index all come from the client, so each is checked here
        // before any souls are spent.
        net.minecraft.world.entity.Entity entity = player.serverLevel().getEntity(entityId);
        if (!(entity instanceof Merchant merchant) || player.distanceToSqr(merchant) > REACH * REACH) {
            return;
        }
        Optional<Expedition> run = runOf(player, merchant);
        Optional<ShopDef> shop = merchant.shop().flatMap(id -> ContentRegistry.get().shop(id));
        // Buying never rolls stock: without a prior open there is no entry and the request is
        // ignored.
        List<Slot> slots = run.isEmpty() ? null : STOCKS.get(
                new Key(run.get().id(), merchant.getUUID(), player.getUUID()));
        if (shop.isEmpty() || slots == null || index < 0 || index >= slots.size()) {
            return;
        }
        Slot slot = slots.get(index);

        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        // Sold-out and unaffordable attempts still fall through to send, so the client screen
        // refreshes with the current state.
        if (slot.left <= 0) {
            player.displayClientMessage(Component.translatable("message.soulleveling.merchant.sold_out"), true);
        } else if (data.souls() < slot.price) {
            player.displayClientMessage(Component.translatable("message.soulleveling.not_enough_souls"), true);
        } else {
            // Pay, sync the new soul count to the client, then hand over the item.
            player.setData(ModAttachments.SOUL_PLAYER_DATA, data.removeSouls(slot.price));
            SoulDataSyncService.syncToPlayer(player);
            slot.left--;
            // Hands out a copy, since the slot's stack is reused for every purchase of this offer;
            // a full inventory is handled by placeItemBackInInventory.
            player.getInventory().placeItemBackInInventory(slot.stack.copy());
            player.inventoryMenu.broadcastChanges();
            player.playNotifySound(SoundEvents.WANDERING_TRADER_YES, SoundSource.NEUTRAL, 0.8F, 1.0F);
        }
        send(player, merchant, shop.get(), slots);
    }

    /** A player trades against the run they are actually in, and never someone else's merchant. */
    private static Optional<Expedition> runOf(ServerPlayer player, Merchant merchant) {
        Optional<Expedition> run = ExpeditionManager.of(player);
        // A player who has a run but is not an active participant is refused the same as one with
        // no run.
        if (run.isEmpty() || !ExpeditionManager.isActiveParticipant(player)) {
            player.displayClientMessage(Component.translatable("message.soulleveling.merchant.no_run"), true);
            return Optional.empty();
        }
        Optional<UUID> owner = ExpeditionSpawner.expeditionOf(merchant);
        // A merchant with no recorded run is allowed; one tied to a different run is refused
        // without a message.
        if (owner.isPresent() && !owner.get().equals(run.get().id())) {
            return Optional.empty();
        }
        return run;
    }

    /** Roll the shop's offers into concrete stacks for one player's stock of this run. */
    private static List<Slot> roll(ShopDef shop, ServerPlayer player, Merchant merchant) {
        List<Slot> slots = new ArrayList<>();
        ServerLevel level = player.serverLevel();
        for (ShopDef.Offer offer : shop.offers()) {
            ItemStack stack = offer.item().map(ItemStack::copy)
                    .orElseGet(() -> offer.table().map(t -> rollTable(level, t, player, merchant)).orElse(ItemStack.EMPTY));
            // Offers whose item is absent and whose loot table rolls nothing are dropped, so
            // indices sent to the client follow the filtered list, not shop.offers().
            if (!stack.isEmpty()) {
                slots.add(new Slot(stack, offer.price(), offer.stock()));
            }
        }
        return slots;
    }

    private static ItemStack rollTable(ServerLevel level, net.minecraft.resources.ResourceLocation id,
                                       ServerPlayer player, Merchant merchant) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, id));
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, merchant.position())
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .create(LootContextParamSets.CHEST);
        // Only the first non-empty stack of the table roll is used; the rest of the roll is
        // discarded.
        for (ItemStack stack : table.getRandomItems(params)) {
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private static void send(ServerPlayer player, Merchant merchant, ShopDef shop, List<Slot> slots) {
        List<MerchantOpenPayload.Offer> offers = new ArrayList<>(slots.size());
        for (Slot slot : slots) {
            offers.add(new MerchantOpenPayload.Offer(slot.stack, slot.price, slot.left));
        }
        PacketDistributor.sendToPlayer(player, new MerchantOpenPayload(
                merchant.getId(), merchant.getDisplayName(), offers));
    }

    /** Drops all stock rolled in the given run. */
    public static void forgetRun(UUID runId) {
        // Removes every player's and merchant's stock for that run.
        STOCKS.keySet().removeIf(key -> key.run().equals(runId));
    }

    public static void clearAll() {
        STOCKS.clear();
    }
}
