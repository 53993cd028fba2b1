// Stand-in for Minecraft's CrossCollisionBlock: a block with four connection properties.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");

    public CrossCollisionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected List<BooleanProperty> stateProperties() { return List.of(NORTH, EAST, SOUTH, WEST); }
}
