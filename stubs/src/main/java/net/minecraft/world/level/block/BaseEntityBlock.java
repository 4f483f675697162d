// Stand-in for Minecraft's BaseEntityBlock (not available here): the base class of blocks that keep a block entity.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }
}
