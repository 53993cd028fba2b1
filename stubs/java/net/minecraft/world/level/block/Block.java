// Stand-in for Minecraft's Block: its properties and its states (boolean properties only).
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class Block extends BlockBehaviour {
    private final BlockBehaviour.Properties properties;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }

    /** The boolean properties this block's states carry. */
    protected List<BooleanProperty> stateProperties() { return List.of(); }

    public BlockState defaultBlockState() {
        if (defaultState == null) {
            Map<BooleanProperty, Boolean> values = new LinkedHashMap<>();
            // Every property starts false, where Minecraft blocks pick their defaults with
            // registerDefaultState.
            for (BooleanProperty p : stateProperties()) values.put(p, false);
            defaultState = new BlockState(this, values);
        }
        return defaultState;
    }

    public BlockBehaviour.Properties properties() { return properties; }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
