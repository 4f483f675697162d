package net.dorrarex.soulleveling.client.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.item.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The workshop opened by command and key, and markers edited with the Cartographer's Staff. */
class EditorStaffTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(run);
        // The editor asks for a creative operator.
        host.type("/gamemode creative");
    }

    @AfterAll
    static void stop() {
        // The one client outlives this host: no editor screen is left open for the next.
        Minecraft.getInstance().setScreen(null);
        host.stop();
    }

    @Test
    void theEditorCommandGivesTheStaffAndOpensTheWorkshopAsDoesItsKeyForCreativeOperatorsOnly() {
        Minecraft minecraft = Minecraft.getInstance();
        // Starts with no screen, whichever test ran before.
        minecraft.setScreen(null);
        // Works in either test order: this test ends in creative, and the other one needs
        // creative.
        host.type("/gamemode survival");
        assertTrue(host.type("/expedition editor").contains("Switch to creative mode to use the editor."));
        host.type("key key.soulleveling.workshop");
        // In survival the key opens nothing.
        assertNull(minecraft.screen);

        host.type("/gamemode creative");
        host.type("/expedition editor");
        // The command puts the staff in the main hand as well as opening the workshop.
        assertTrue(ModItems.isCartographerStaff(host.player().getMainHandItem()));
        String workshop = host.type("screen");
        assertTrue(workshop.startsWith("Screen: WorkshopScreen\n70,16 Cartographer's Workshop\n"), workshop);
        minecraft.setScreen(null);
        // The key opens the same workshop once the player is a creative operator.
        host.type("key key.soulleveling.workshop");
        assertTrue(host.type("screen").startsWith("Screen: WorkshopScreen\n"));
        minecraft.setScreen(null);
    }

    @Test
    void theStaffOpensTheMarkerEditorWhoseTextIsWrittenIntoADataStructureBlock() {
        host.type("/expedition editor");
        Minecraft.getInstance().setScreen(null);
        // One block above the grass that is clicked at y -61.
        BlockPos marker = new BlockPos(5, -60, 5);

        // On the grass: a new marker goes on top of it.
        assertEquals("Use: taken by the client\n", host.type("use 5 -61 5"));
        String editor = host.type("screen");
        assertTrue(editor.contains("New Marker\n216,27 x 5 · y -60 · z 5\n"), editor);
        host.type("click 235 44"); // the Spawn card
        assertEquals("[action bar] Marker placed.\n", host.type("press enter"));
        StructureBlockEntity block = (StructureBlockEntity) host.player().level().getBlockEntity(marker);
        assertEquals(StructureMode.DATA, block.getMode());
        // A Spawn card writes "spawn" as the data text.
        assertEquals("spawn", block.getMetaData());

        // On the marker: its text is edited; text that cannot be read is refused with the reason.
        host.type("use 5 -60 5");
        assertTrue(host.type("screen").contains("Edit Marker"));
        host.type("click 250 170"); // the raw text field
        host.type("press end");
        // Five backspaces remove "spawn", leaving an empty field for the unreadable text.
        for (int i = 0; i < 5; i++) host.type("press backspace");
        host.type("type size=small");
        // A refused text prints nothing; the reason shows on the screen instead.
        assertEquals("", host.type("press enter"));
        assertTrue(host.type("screen").contains("The marker text cannot be read."));
        // Ten backspaces remove the ten characters of "size=small".
        for (int i = 0; i < 10; i++) host.type("press backspace");
        host.type("type grace");
        assertEquals("[action bar] Marker updated.\n", host.type("press enter"));
        assertEquals("grace", ((StructureBlockEntity) host.player().level().getBlockEntity(marker)).getMetaData());

        // Delete asks once more before it removes the marker.
        host.type("use 5 -60 5");
        // The first click only arms deletion; the second removes the block.
        host.type("click 240 215");
        assertEquals("[action bar] Marker deleted.\n", host.type("click 240 215"));
        assertTrue(host.player().level().getBlockState(marker).isAir());
        Minecraft.getInstance().setScreen(null);
    }
}
