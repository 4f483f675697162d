package net.dorrarex.soulleveling.hero;

/**
 * Executes one class skill or ultimate. Returning false means the ability failed
 * and no charge or cooldown is spent.
 */
@FunctionalInterface
public interface Ability {
    /**
     * The ability must do nothing that cannot stand on its own before returning false, because the
     * caller then only shows a failure message and does not roll anything back.
     */
    boolean use(AbilityContext context);
}
