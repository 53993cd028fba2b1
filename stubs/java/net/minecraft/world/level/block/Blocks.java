// Stand-in for Minecraft's Blocks: the vanilla blocks this project names (air, stone, glass,
// tinted glass, the glass pane and the 16 stained glass blocks and panes).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    private static final String[] COLORS = {
        "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
        "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black",
    };

    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of()));
    /**
     * A plain TransparentBlock here, where Minecraft uses its own tinted glass subclass.
     */
    public static final Block TINTED_GLASS = register("tinted_glass", new TransparentBlock(BlockBehaviour.Properties.of()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.of()));

    public static void bootstrap() {
        for (String c : COLORS) {
            // Plain glass and pane classes with no constants, made only when bootstrap runs,
            // unlike Minecraft's stained glass block and pane classes and fields.
            register(c + "_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of()));
            register(c + "_stained_glass_pane", new IronBarsBlock(BlockBehaviour.Properties.of()));
        }
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.parse(path), block);
    }
}
