/*
 * Sends the editor a version-tagged catalog of registry summaries: maps, locations, pools, bosses,
 * loot table ids and shop ids. Each brief record has static write and read methods that mirror
 * each other field for field. STREAM_CODEC chains them in a fixed order: version, flag, maps,
 * locations, pools, bosses, loot tables, shops. upToDate(int) builds the variant with the flag set
 * and every list empty. The MAX_ constants are the read limits for those lists.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 편집기에 표시할 레지스트리 카탈로그.
 *
 * <p>{@code upToDate}가 참이면 본문 목록은 모두 비어 있다.</p>
 */
public record EditorCatalogPayload(int version, boolean upToDate,
                                   List<MapBrief> maps,
                                   List<LocationBrief> locations,
                                   List<PoolBrief> pools,
                                   List<BossBrief> bosses,
                                   List<String> lootTables,
                                   List<String> shops) implements CustomPacketPayload {

    // ─── 요약 레코드들 ──

    public record LocationBrief(String id, String name, String size, List<String> tags,
                                int weight, int maxPerRun, boolean rotate, int yOffset,
                                int activationRadius, long clearSouls, long reward,
                                String icon, List<String> structures, boolean inPack) {
        /**
         * String limits here are 256 for the name, 32 for size and icon, and 64 per tag. They must
         * match the limits used by read.
         */
        static void write(FriendlyByteBuf buf, LocationBrief l) {
            buf.writeUtf(l.id(), EditorCodecs.ID);
            buf.writeUtf(l.name(), 256);
            buf.writeUtf(l.size(), 32);
            EditorCodecs.writeStrings(buf, l.tags(), 64);
            // weight, maxPerRun, yOffset and activationRadius are varints. A negative yOffset
            // still round-trips, but it takes five bytes.
            buf.writeVarInt(l.weight()); buf.writeVarInt(l.maxPerRun());
            buf.writeBoolean(l.rotate());
            buf.writeVarInt(l.yOffset()); buf.writeVarInt(l.activationRadius());
            // Soul counts are longs written as variable-length longs, so small amounts stay short
            // on the wire.
            buf.writeVarLong(l.clearSouls()); buf.writeVarLong(l.reward());
            buf.writeUtf(l.icon(), 32);
            EditorCodecs.writeStrings(buf, l.structures(), EditorCodecs.ID);
            buf.writeBoolean(l.inPack());
        }

        /**
         * Java evaluates constructor arguments left to right, which is what makes this
         * one-expression read follow write's field order. Tags and structures are read with 64 as
         * their first limit.
         */
        static LocationBrief read(FriendlyByteBuf buf) {
            return new LocationBrief(buf.readUtf(EditorCodecs.ID), buf.readUtf(256), buf.readUtf(32),
                    EditorCodecs.readStrings(buf, 64, 64),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readVarLong(), buf.readVarLong(),
                    buf.readUtf(32), EditorCodecs.readStrings(buf, 64, EditorCodecs.ID), buf.readBoolean());
        }
    }

    /**
     * Pool summary: its id, an entry count, and a sample of entry ids. read passes 8 as the first
     * limit for the sample.
     */
    public record PoolBrief(String id, int entries, List<String> sample) {
        static void write(FriendlyByteBuf buf, PoolBrief p) {
            buf.writeUtf(p.id(), EditorCodecs.ID);
            buf.writeVarInt(p.entries());
            EditorCodecs.writeStrings(buf, p.sample(), EditorCodecs.ID);
        }

        static PoolBrief read(FriendlyByteBuf buf) {
            return new PoolBrief(buf.readUtf(EditorCodecs.ID), buf.readVarInt(),
                    EditorCodecs.readStrings(buf, 8, EditorCodecs.ID));
        }
    }

    public record BossBrief(String id, String name, String entity, List<String> roles,
                            List<Integer> days, List<String> tags, int weight) {
        /**
         * days go through writeInts. On read, roles and days each get 16 as their first limit,
         * while tags get 64.
         */
        static void write(FriendlyByteBuf buf, BossBrief b) {
            buf.writeUtf(b.id(), EditorCodecs.ID);
            buf.writeUtf(b.name(), 256);
            buf.writeUtf(b.entity(), EditorCodecs.ID);
            EditorCodecs.writeStrings(buf, b.roles(), 64);
            EditorCodecs.writeInts(buf, b.days());
            EditorCodecs.writeStrings(buf, b.tags(), 64);
            buf.writeVarInt(b.weight());
        }

        static BossBrief read(FriendlyByteBuf buf) {
            return new BossBrief(buf.readUtf(EditorCodecs.ID), buf.readUtf(256), buf.readUtf(EditorCodecs.ID),
                    EditorCodecs.readStrings(buf, 16, 64), EditorCodecs.readInts(buf, 16),
                    EditorCodecs.readStrings(buf, 64, 64), buf.readVarInt());
        }
    }

    /**
     * Map summary holding three size dimensions, marker and cell counts, a weight and three flags.
     */
    public record MapBrief(String id, int sizeX, int sizeY, int sizeZ, int markers, int cells,
                           boolean demo, int weight, boolean hasMinimap, boolean inPack) {
        /**
         * The booleans are not adjacent: demo comes before weight, then hasMinimap and inPack
         * follow. read keeps that exact order.
         */
        static void write(FriendlyByteBuf buf, MapBrief b) {
            buf.writeUtf(b.id(), EditorCodecs.ID);
            buf.writeVarInt(b.sizeX()); buf.writeVarInt(b.sizeY()); buf.writeVarInt(b.sizeZ());
            buf.writeVarInt(b.markers()); buf.writeVarInt(b.cells());
            buf.writeBoolean(b.demo()); buf.writeVarInt(b.weight());
            buf.writeBoolean(b.hasMinimap());
            buf.writeBoolean(b.inPack());
        }

        static MapBrief read(FriendlyByteBuf buf) {
            return new MapBrief(buf.readUtf(EditorCodecs.ID),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
        }
    }

    /** 카탈로그 본문을 읽을 때의 목록 상한. */
    public static final int MAX_MAPS = 256;
    /**
     * Shared read limit for locations, pools, bosses and shops.
     */
    public static final int MAX_ENTRIES = 2048;
    /**
     * Loot tables get a larger read limit than the other lists.
     */
    public static final int MAX_LOOT_TABLES = 8192;

    public static final Type<EditorCatalogPayload> TYPE = EditorCodecs.type("editor_catalog");

    /**
     * The upToDate flag does not change the layout: all six lists are always written and decoded,
     * so an up-to-date message carries empty lists instead of omitting them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorCatalogPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeVarInt(msg.version());
                buf.writeBoolean(msg.upToDate());
                EditorCodecs.writeList(buf, msg.maps(), MapBrief::write);
                EditorCodecs.writeList(buf, msg.locations(), LocationBrief::write);
                EditorCodecs.writeList(buf, msg.pools(), PoolBrief::write);
                EditorCodecs.writeList(buf, msg.bosses(), BossBrief::write);
                EditorCodecs.writeStrings(buf, msg.lootTables(), EditorCodecs.ID);
                EditorCodecs.writeStrings(buf, msg.shops(), EditorCodecs.ID);
            }, buf -> new EditorCatalogPayload(buf.readVarInt(), buf.readBoolean(),
                    EditorCodecs.readList(buf, MAX_MAPS, MapBrief::read),
                    EditorCodecs.readList(buf, MAX_ENTRIES, LocationBrief::read),
                    EditorCodecs.readList(buf, MAX_ENTRIES, PoolBrief::read),
                    EditorCodecs.readList(buf, MAX_ENTRIES, BossBrief::read),
                    EditorCodecs.readStrings(buf, MAX_LOOT_TABLES, EditorCodecs.ID),
                    EditorCodecs.readStrings(buf, MAX_ENTRIES, EditorCodecs.ID)));

    /** "최신임" 응답 — 본문 없이. */
    public static EditorCatalogPayload upToDate(int version) {
        // Example: upToDate(7) yields version 7, flag true and six List.of() lists, so the codec
        // writes six empty lists after the flag.
        return new EditorCatalogPayload(version, true, List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
