package net.dorrarex.soulleveling.hero;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dorrarex.soulleveling.content.ClassDef;

/**
 * Stav jednoho hrdiny: mana, cooldown, nabíjení ultimátu, stealth,
 * zpožděné efekty a dirty flag.
 *
 * Výpočty regenerace a nabíjení jsou v čistých funkcích HeroMath. Mutátory
 * jsou package-private.
 */
public final class HeroState {

    /** Hodinový účinek schedulovaný na několik ticků. */
    @FunctionalInterface
    public interface TimedEffect {
        /** @return true pro zachování mezi účinky, false pro zrušení */
        boolean tick();
    }

    private final ClassDef def;

    private double mana;
    private int skillCooldown;
    private int skillCooldownMax;
    private double charge;
    private int stealthTicks;

    /** Označuje, že se stav od posledního clean() změnil. */
    private boolean dirty = true;

    private final List<TimedEffect> effects = new ArrayList<>();

    public HeroState(ClassDef def) {
        this.def = def;
    }

    public ClassDef def() {
        return def;
    }

    public double mana() {
        return mana;
    }

    public int skillCooldown() {
        return skillCooldown;
    }

    public int skillCooldownMax() {
        return skillCooldownMax;
    }

    public double charge() {
        return charge;
    }

    public double chargeMax() {
        // The maximum is never below 1.0. A zero or negative configured charge would otherwise
        // make the ultimate permanently ready.
        return Math.max(1.0, def.ultimate().charge());
    }

    public boolean ultimateReady() {
        return charge >= chargeMax();
    }

    public boolean isStealthed() {
        return stealthTicks > 0;
    }

    // --- mutátory ---

    boolean isDirty() {
        return dirty;
    }

    void clean() {
        dirty = false;
    }

    void refill(int level) {
        mana = def.maxMana(level);
        dirty = true;
    }

    /**
     * Odečte manu, pokud stačí (s malou tolerancí). Selhání (nedostatek)
     * nemění stav a neoznačuje dirty.
     */
    boolean spendMana(double amount) {
        // The 1e-6 tolerance lets a spend pass when rounding leaves mana a hair below the cost. A
        // failed spend returns before touching mana or the dirty flag.
        if (mana + 1e-6 < amount) {
            return false;
        }
        // Clamped at zero so the tolerance can never leave mana slightly negative.
        mana = Math.max(0.0, mana - amount);
        dirty = true;
        return true;
    }

    void startCooldown(int ticks) {
        skillCooldown = ticks;
        skillCooldownMax = ticks;
        dirty = true;
    }

    void resetCooldown() {
        skillCooldown = 0;
        dirty = true;
    }

    void addCharge(double amount) {
        double before = charge;
        charge = HeroMath.charge(charge, amount, chargeMax());
        // Only marks dirty when the value actually moved. Once charge sits at the cap, passive
        // charging each tick stops triggering updates.
        dirty |= charge != before;
    }

    void spendCharge() {
        charge = 0.0;
        dirty = true;
    }

    void fillCharge() {
        charge = chargeMax();
        dirty = true;
    }

    // --- stealth ---

    /** Stealth se jen prodlužuje; kratší hodnota ho nezkrátí. */
    void stealth(int ticks) {
        // Stealth changes never set the dirty flag, so they alone do not count as a state change.
        stealthTicks = Math.max(stealthTicks, ticks);
    }

    void breakStealth() {
        stealthTicks = 0;
    }

    /**
     * Plánuje sekvenci účinků ke zpracování v budoucích ticích.
     */
    void schedule(TimedEffect effect) {
        effects.add(effect);
    }

    /**
     * Jeden krok: regen, cooldown, odpočet stealthu, pasivní nabíjení
     * a hodinové účinky. Formule pocházejí z čistých helperů HeroMath.
     */
    void tick(int level, double passiveChargePerTick) {
        double max = def.maxMana(level);
        double before = mana;
        // Mana is first clamped to the current maximum. If the max dropped, for example after a
        // level change, any excess is cut before regeneration applies.
        mana = HeroMath.regenerate(Math.min(mana, max), max, def.mana().regen(), 1);
        dirty |= mana != before;

        if (skillCooldown > 0) {
            skillCooldown--;
            dirty = true;
        }
        if (stealthTicks > 0) {
            stealthTicks--;
        }

        // Passive charge runs through addCharge, so it respects the cap and marks dirty only on a
        // real change.
        addCharge(passiveChargePerTick);

        // Effects run in the order they were scheduled. An effect that returns false is removed
        // through the iterator, which avoids a concurrent-modification error.
        Iterator<TimedEffect> it = effects.iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }
}
