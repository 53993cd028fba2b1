package com.zentarix.fabric;

import com.zentarix.net.DamageEventPacket;
import com.zentarix.net.PacketCodec;
import com.zentarix.net.ShatterEventPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Fabric entrypoint for Glass Damage.
 *
 * <p>Registers:
 * <ul>
 *   <li>The {@link DamageableGlassBlock} block + its {@link BlockItem}.</li>
 *   <li>The {@link ZentaRixBlockEntity} block-entity type bound to
 *       the damageable-glass block.</li>
 *   <li>The {@link #STORE_ATTACHMENT} level attachment for entity-less
 *       tracked blocks.</li>
 *   <li>The two S2C packet payloads ({@code DamageEventPayload},
 *       {@code ShatterEventPayload}).</li>
 *   <li>The {@link ZentaRixCommand} commands.</li>
 *   <li>The melee {@code AttackBlockCallback} -> {@link DamageInjector}
 *       bridge.</li>
 * </ul>
 */
public final class ZentaRixMod implements ModInitializer {

    /**
     * Namespace for every identifier registered here, and for the damageable tag; changing it
     * renames the block, item, attachment and payload ids, so saved worlds and connected clients
     * no longer match.
     */
    public static final String NAMESPACE = "zentarix";

    public static final Identifier DAMAGE_EVENT_ID =
            Identifier.fromNamespaceAndPath(NAMESPACE, "damage_event");
    public static final Identifier SHATTER_EVENT_ID =
            Identifier.fromNamespaceAndPath(NAMESPACE, "shatter_event");

    /**
     * Payload types wrap the ids above. Each must be registered once in onInitialize before a
     * payload of that type is sent.
     */
    public static final CustomPacketPayload.Type<DamageEventPayload> DAMAGE_EVENT_TYPE =
            new CustomPacketPayload.Type<>(DAMAGE_EVENT_ID);
    public static final CustomPacketPayload.Type<ShatterEventPayload> SHATTER_EVENT_TYPE =
            new CustomPacketPayload.Type<>(SHATTER_EVENT_ID);

    /** Block registered for the damageable-glass surface. */
    public static DamageableGlassBlock DAMAGEABLE_GLASS;
    /** Block-entity type for {@link ZentaRixBlockEntity}. */
    public static BlockEntityType<ZentaRixBlockEntity> GLASS_DAMAGE_BE;

    /**
     * Level attachment storing a sparse map of
     * {@code packedBlockPos -> DamageEventLog} for damageable blocks
     * that have no BlockEntity. The attachment is persistent, so logs
     * are saved with the level.
     */
    public static final AttachmentType<ZentaRixStore> STORE_ATTACHMENT =
            AttachmentRegistry.<ZentaRixStore>builder()
                    .persistent(ZentaRixStore.CODEC)
                    .initializer(ZentaRixStore::new)
                    .buildAndRegister(
                            Identifier.fromNamespaceAndPath(NAMESPACE, "store"));

    @Override
    public void onInitialize() {
        // --- Block registry ---------------------------------------------
        Identifier id = Identifier.fromNamespaceAndPath(NAMESPACE, "damageable_glass");
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        // The same key is used for the registry entry and for setId on the properties; registering
        // under one key while the properties carry another would not match.
        DAMAGEABLE_GLASS = Registry.register(
                BuiltInRegistries.BLOCK,
                blockKey,
                new DamageableGlassBlock(BlockBehaviour.Properties.of()
                        .setId(blockKey)
                        .strength(30.0f, 1200.0f)
                        .noOcclusion()
                        .sound(SoundType.GLASS)));

        // BlockItem so /give zentarix:damageable_glass works.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
        Registry.register(
                BuiltInRegistries.ITEM,
                itemKey,
                new BlockItem(DAMAGEABLE_GLASS, new Item.Properties()
                        .setId(itemKey)
                        .useBlockDescriptionPrefix()));

        // --- BlockEntity type -------------------------------------------
        GLASS_DAMAGE_BE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath(NAMESPACE, "glass_damage"),
                FabricBlockEntityTypeBuilder
                        .<ZentaRixBlockEntity>create(ZentaRixBlockEntity::new, DAMAGEABLE_GLASS)
                        .build());

        // --- Packet payloads --------------------------------------------
        PayloadTypeRegistry.clientboundPlay().register(
                DAMAGE_EVENT_TYPE, DamageEventPayload.STREAM_CODEC);
        // Both payloads are clientbound play packets only, so these are sent from server to
        // client, never the other way.
        PayloadTypeRegistry.clientboundPlay().register(
                SHATTER_EVENT_TYPE, ShatterEventPayload.STREAM_CODEC);

        // --- Commands + melee injector ----------------------------------
        ZentaRixCommand.register();
        // Runs after the block and block-entity registration, since the melee callback looks up
        // GLASS_DAMAGE_BE holders through GlassLogs.
        MeleeDamageSource.register();
    }

    // -----------------------------------------------------------------------
    //  Custom payload wrappers around the protocol-portable packet records.
    // -----------------------------------------------------------------------

    /** {@link CustomPacketPayload} wrapper around {@link DamageEventPacket}. */
    public record DamageEventPayload(DamageEventPacket inner) implements CustomPacketPayload {

        /**
         * The inner packet travels as a length-prefixed byte array produced by PacketCodec, so the
         * wire layout is set by PacketCodec alone; the encode and decode sides must stay paired.
         */
        public static final StreamCodec<FriendlyByteBuf, DamageEventPayload> STREAM_CODEC =
                CustomPacketPayload.codec(
                        (payload, buf) -> buf.writeByteArray(PacketCodec.encode(payload.inner)),
                        buf -> new DamageEventPayload(PacketCodec.decodeDamageEvent(buf.readByteArray())));

        @Override
        public Type<DamageEventPayload> type() {
            return DAMAGE_EVENT_TYPE;
        }
    }

    /** {@link CustomPacketPayload} wrapper around {@link ShatterEventPacket}. */
    public record ShatterEventPayload(ShatterEventPacket inner) implements CustomPacketPayload {

        /**
         * Same framing as DamageEventPayload: PacketCodec bytes wrapped in one byte array.
         */
        public static final StreamCodec<FriendlyByteBuf, ShatterEventPayload> STREAM_CODEC =
                CustomPacketPayload.codec(
                        (payload, buf) -> buf.writeByteArray(PacketCodec.encode(payload.inner)),
                        buf -> new ShatterEventPayload(PacketCodec.decodeShatterEvent(buf.readByteArray())));

        @Override
        public Type<ShatterEventPayload> type() {
            return SHATTER_EVENT_TYPE;
        }
    }
}
