/*
 * Maps each run perk to a vanilla mob effect and draws that effect's sprite from the client's
 * mob-effect texture atlas. The inventory blessings panel uses this to draw a square icon beside
 * each entry.
 */
package net.dorrarex.soulleveling.client.loot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.dorrarex.soulleveling.perk.RunPerk;

/** Perk icons reuse the vanilla mob-effect sprites. */
public final class PerkIcons {
    private PerkIcons() {
    }

    public static Holder<MobEffect> effect(RunPerk perk) {
        // The switch has no default, so a new RunPerk constant will not compile until it is given
        // an effect here.
        return switch (perk) {
            case VITALITY -> MobEffects.HEALTH_BOOST;
            case WARD -> MobEffects.DAMAGE_RESISTANCE;
            case FLASK_POTENCY -> MobEffects.REGENERATION;
            case FLASK_CHARGE -> MobEffects.HEAL;
            case MIGHT -> MobEffects.DAMAGE_BOOST;
            case EXECUTIONER -> MobEffects.WITHER;
            case VAMPIRISM -> MobEffects.HARM;
            case SWIFTNESS -> MobEffects.MOVEMENT_SPEED;
            case SOUL_HUNGER -> MobEffects.LUCK;
            case QUICK_SKILL -> MobEffects.DIG_SPEED;
            case SURGE -> MobEffects.CONDUIT_POWER;
        };
    }

    public static void draw(GuiGraphics graphics, RunPerk perk, int x, int y, int size, float alpha) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getMobEffectTextures().get(effect(perk));
        // setColor tints and fades every later blit, so it is set back to opaque white right after
        // the draw. Otherwise the next draws would inherit the alpha.
        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        // Stretches the sprite into a size × size square at z 0.
        graphics.blit(x, y, 0, size, size, sprite);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
