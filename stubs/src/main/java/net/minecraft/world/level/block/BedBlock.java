// Stand-in for Minecraft's BedBlock (not available here): the block class, known by its type; the stand-in sets no spawn.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
