// Stand-in for Minecraft's RespawnAnchorBlock (not available here): the block class, known by its type; the stand-in sets no spawn.
package net.minecraft.world.level.block;

/**
 * Has no charge property, unlike the game's anchor.
 */
public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock(Properties properties) {
        super(properties);
    }
}
