package net.dorrarex.soulleveling.editor;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.dorrarex.soulleveling.editor.spec.MarkerDraft;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Writes a {@link Marker} into the world as a DATA-mode structure block, and
 * removes such marker blocks again.
 */
final class MarkerWriter {
    private MarkerWriter() {}

    /** Outcome of a write or delete, mapped to a status translation by the caller. */
    enum Result {
        PLACED("placed"),
        UPDATED("updated"),
        DELETED("deleted"),
        OCCUPIED("occupied"),
        NOT_DATA_BLOCK("not_data"),
        NOT_A_MARKER("not_marker"),
        INVALID("invalid"),
        TOO_LONG("too_long");

        private final String key;

        Result(String key) {
            this.key = key;
        }

        /**
         * Only these three results mean the world was changed.
         */
        boolean success() {
            return this == PLACED || this == UPDATED || this == DELETED;
        }

        String translationKey() {
            return "gui.soulleveling.editor.status." + key;
        }
    }

    /**
     * Validates free-form marker text. Returns the trimmed text when it is safe
     * to persist, empty otherwise.
     */
    static Optional<String> sanitize(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Trimming happens before the character scan and parse, so surrounding whitespace is never
        // persisted.
        String text = raw.trim();
        // No colour codes, control characters, or anything else a block entity
        // would persist and echo back into UI labels.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' || Character.isISOControl(c)) {
                return Optional.empty();
            }
        }
        // The text must also parse as a Marker, so only well-formed markers reach the world.
        return Marker.parse(text).isPresent() ? Optional.of(text) : Optional.empty();
    }

    /** Writes {@code metadata} at {@code pos}, replacing only replaceable blocks. */
    static Result write(ServerLevel level, BlockPos pos, String metadata) {
        // The length is checked on the raw input before trimming, so padded text over 128
        // characters is rejected even if it would trim below the limit.
        if (metadata.length() > MarkerDraft.MAX_LENGTH) {
            return Result.TOO_LONG;
        }
        Optional<String> text = sanitize(metadata);
        if (text.isEmpty()) {
            return Result.INVALID;
        }
        BlockState state = level.getBlockState(pos);
        boolean update = false;
        // An existing structure block is reused only if it is in DATA mode. A block in any other
        // mode is never converted.
        if (level.getBlockEntity(pos) instanceof StructureBlockEntity block) {
            if (block.getMode() != StructureMode.DATA) {
                return Result.NOT_DATA_BLOCK;
            }
            update = true;
        } else if (state.isAir() || state.canBeReplaced()) {
            // Only air or replaceable blocks are consumed.
            level.setBlock(pos, Blocks.STRUCTURE_BLOCK.defaultBlockState()
                    .setValue(StructureBlock.MODE, StructureMode.DATA), Block.UPDATE_ALL);
        } else {
            return Result.OCCUPIED;
        }
        // Re-reads the block entity after placement, because setBlock may fail to leave a
        // structure block entity there.
        if (!(level.getBlockEntity(pos) instanceof StructureBlockEntity block)) {
            return Result.OCCUPIED;
        }
        // Setting the mode again is harmless for an updated block and makes sure a freshly placed
        // one is in DATA mode.
        block.setMode(StructureMode.DATA);
        block.setMetaData(text.get());
        block.setChanged();
        // Ship the fresh block entity to clients without a chunk re-send.
        BlockState placed = level.getBlockState(pos);
        level.sendBlockUpdated(pos, placed, placed, Block.UPDATE_ALL);
        return update ? Result.UPDATED : Result.PLACED;
    }

    /** Removes the DATA marker block at {@code pos}; refuses anything else. */
    static Result delete(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof StructureBlockEntity block)) {
            return Result.NOT_A_MARKER;
        }
        if (block.getMode() != StructureMode.DATA) {
            return Result.NOT_DATA_BLOCK;
        }
        // Passing false for isMoving: this is a plain removal, not a piston move.
        level.removeBlock(pos, false);
        return Result.DELETED;
    }
}
