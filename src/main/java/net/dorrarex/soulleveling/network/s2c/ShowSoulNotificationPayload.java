/*
 * Carries a notification type and one number from server to client so the client can show a popup.
 * STREAM_CODEC encodes and decodes the record, and TYPE identifies it on the wire.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;

/**
 * Server -> Client: triggers a popup notification.
 * {@code value} is the notification-specific number sent along with the type.
 */
public record ShowSoulNotificationPayload(SoulNotificationType notificationType, long value)
        implements CustomPacketPayload {

    /**
     * The namespaced id for this payload; the packet is routed to this record by matching this id.
     */
    public static final CustomPacketPayload.Type<ShowSoulNotificationPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("soulleveling", "show_notification"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShowSoulNotificationPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // The type travels as its ordinal and is turned back by
                        // SoulNotificationType.fromId, so both sides need the same constant order.
                        // The value follows as a fixed eight-byte long, and the reader consumes
                        // the two fields in the same order.
                        buf.writeVarInt(pkt.notificationType().ordinal());
                        buf.writeLong(pkt.value());
                    },
                    buf -> new ShowSoulNotificationPayload(
                            SoulNotificationType.fromId(buf.readVarInt()),
                            buf.readLong()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
