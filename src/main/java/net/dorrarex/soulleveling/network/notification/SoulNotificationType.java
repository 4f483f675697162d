/*
 * Lists each in-game notification kind with an accent color and a translation key for its title,
 * and builds the message text for a given numeric value. Several constants share a title key, such
 * as the warning, rain or death titles, while each one has its own message key. fromId turns an
 * ordinal back into a constant and falls back to IN_COMBAT when the id is out of range.
 */
package net.dorrarex.soulleveling.network.notification;

import net.minecraft.network.chat.Component;

public enum SoulNotificationType {
    /**
     * The first argument is the accent color int and the second is the title translation key.
     * Constant order also fixes the ids that fromId resolves.
     */
    IN_COMBAT(0xB85C50, "notification.soulleveling.title.warning"),
    REST_STARTED(0xD0A354, "notification.soulleveling.title.rest"),
    REST_COMPLETE(0xDDBB72, "notification.soulleveling.title.rest"),
    SOULS_LOST(0xB85C50, "notification.soulleveling.title.souls_lost"),
    SOULS_RECOVERED(0xDDBB72, "notification.soulleveling.title.souls_recovered"),
    NOT_YOUR_SOULS(0xB85C50, "notification.soulleveling.title.warning"),
    OLD_SOULS_LOST(0x9B6C61, "notification.soulleveling.title.souls_lost"),
    EXPEDITION_STARTED(0xDDBB72, "notification.soulleveling.title.expedition"),
    RAIN_CLOSING(0x8C6BD6, "notification.soulleveling.title.rain"),
    OUTSIDE_CIRCLE(0xB85C50, "notification.soulleveling.title.rain"),
    NIGHT_FALLS(0x8C6BD6, "notification.soulleveling.title.night"),
    BOSS_DEFEATED(0xDDBB72, "notification.soulleveling.title.boss_defeated"),
    LEVEL_LOST(0xB85C50, "notification.soulleveling.title.death"),
    FALLEN(0xB85C50, "notification.soulleveling.title.death"),
    REVIVED(0xDDBB72, "notification.soulleveling.title.revived"),
    PREPARATION(0xD0A354, "notification.soulleveling.title.nightlord"),
    LOCATION_CLEARED(0xDDBB72, "notification.soulleveling.title.location_cleared"),
    FLASK_BLESSED(0xC8323C, "notification.soulleveling.title.flask_blessed"),
    FIELD_BOSS_DEFEATED(0xDDBB72, "notification.soulleveling.title.field_boss_defeated");

    private final int accentColor;
    private final String titleKey;

    SoulNotificationType(int accentColor, String titleKey) {
        this.accentColor = accentColor;
        this.titleKey = titleKey;
    }

    /**
     * Returns the int stored on the constant, unchanged.
     */
    public int getAccentColor() { return accentColor; }

    public Component createTitle() {
        // Builds a new translatable component on each call. The key is looked up in the language
        // files when the component is displayed.
        return Component.translatable(titleKey);
    }

    /** 文案走语言文件,部分类型把数值作为参数传入。 */
    public Component createMessage(long value) {
        // A switch expression must cover every constant, so adding a constant without a case here
        // fails to compile.
        return switch (this) {
            case IN_COMBAT -> Component.translatable("notification.soulleveling.in_combat");
            case REST_STARTED -> Component.translatable("notification.soulleveling.rest_started");
            case REST_COMPLETE -> Component.translatable("notification.soulleveling.rest_complete");
            // Types that use the value pass it as a translation argument; for example, SOULS_LOST
            // with 250 fills the key's placeholder with 250. Types without an argument ignore the
            // value.
            case SOULS_LOST -> Component.translatable("notification.soulleveling.souls_lost", value);
            case SOULS_RECOVERED -> Component.translatable("notification.soulleveling.souls_recovered", value);
            case NOT_YOUR_SOULS -> Component.translatable("notification.soulleveling.not_your_souls");
            case OLD_SOULS_LOST -> Component.translatable("notification.soulleveling.old_souls_lost");
            case EXPEDITION_STARTED -> Component.translatable("notification.soulleveling.expedition_started", value);
            case RAIN_CLOSING -> Component.translatable("notification.soulleveling.rain_closing");
            case OUTSIDE_CIRCLE -> Component.translatable("notification.soulleveling.outside_circle");
            case NIGHT_FALLS -> Component.translatable("notification.soulleveling.night_falls");
            case BOSS_DEFEATED -> Component.translatable("notification.soulleveling.boss_defeated");
            case LEVEL_LOST -> Component.translatable("notification.soulleveling.level_lost", value);
            case FALLEN -> Component.translatable("notification.soulleveling.fallen");
            case REVIVED -> Component.translatable("notification.soulleveling.revived");
            case PREPARATION -> Component.translatable("notification.soulleveling.preparation", value);
            // Zero or negative values pick the no_souls variant, so clearing a location with 0
            // souls shows a message without a number.
            case LOCATION_CLEARED -> value > 0
                    ? Component.translatable("notification.soulleveling.location_cleared", value)
                    : Component.translatable("notification.soulleveling.location_cleared.no_souls");
            case FLASK_BLESSED -> Component.translatable("notification.soulleveling.flask_blessed", value);
            case FIELD_BOSS_DEFEATED -> Component.translatable("notification.soulleveling.field_boss_defeated");
        };
    }

    public static SoulNotificationType fromId(int id) {
        SoulNotificationType[] values = values();
        // Example: fromId(3) gives SOULS_LOST, while -1 or 19 fall back to IN_COMBAT rather than
        // throwing.
        return id >= 0 && id < values.length ? values[id] : IN_COMBAT;
    }
}
