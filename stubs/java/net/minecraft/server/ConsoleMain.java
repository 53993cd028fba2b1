// Stand-in for the game itself: one server level with a seed, one operator player whose client
// runs in the same process, played from console lines read from standard input or a file.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.DamageSummary;
import com.zentarix.fabric.GlassLogs;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ConsoleMain {
    public ServerLevel level;
    public final ServerPlayer player;
    public final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED);
    public final Minecraft client = Minecraft.getInstance();
    private final Path worldDir;

    /** A fresh level with this seed and the operator "Dev" connected; save and load use worldDir. */
    public ConsoleMain(long seed, Path worldDir) {
        this.worldDir = worldDir;
        this.level = new ServerLevel(seed);
        this.player = new ServerPlayer(level, "Dev", 4);
        player.setPos(new Vec3(0.5, 65, 0.5));
        client.join(level, player);
    }

    /** Settings: -Dzentarix.seed (default 12345) and -Dzentarix.world (default target/world). */
    public static void main(String[] args) throws Exception {
        ConsoleMain game = new ConsoleMain(Long.getLong("zentarix.seed", 12345L),
                Path.of(System.getProperty("zentarix.world", "target/world")));
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                game.execute(line);
            }
        }
    }

    /** Runs one console line; a line that cannot run prints a one-line error. */
    public void execute(String line) {
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                System.out.println("[command] result " + commands.performPrefixedCommand(player.createCommandSourceStack(), line));
                return;
            }
            switch (w[0]) {
                case "setblock" -> {
                    if (!level.setBlock(pos(w, 1), BlockState.parse(w[4]), 3)) System.out.println("[server] no change");
                }
                case "hold" -> {
                    Identifier id = Identifier.parse(w[1]);
                    Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id)
                            : new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)));
                    player.setMainHandItem(new ItemStack(item));
                    player.setAttributeValue(Attributes.ATTACK_DAMAGE, Double.parseDouble(w[2]));
                    System.out.println("[player] holds " + item + ", attack damage " + w[2]);
                }
                case "attack" -> System.out.println("[player] attack callbacks answered "
                        + player.gameMode.handleBlockBreakAction(pos(w, 1), face(w[4])));
                case "shoot" -> shoot(w);
                case "mine" -> {
                    BlockPos pos = pos(w, 1);
                    BlockState state = level.getBlockState(pos);
                    int start = (int) level.getGameTime();
                    float progress = 0f;
                    // Unlike mining in the game, no tick passes between these steps, so every step
                    // returns the same progress for the current game time.
                    for (int i = 0; i < Integer.parseInt(w[4]); i++) {
                        progress = player.gameMode.incrementDestroyProgress(state, pos, start);
                    }
                    System.out.printf("[player] mined %s %s times, progress %.3f%n", pos.toShortString(), w[4], progress);
                }
                case "tick" -> {
                    for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                        level.tick();
                        client.tick();
                    }
                    System.out.println("[server] game time " + level.getGameTime());
                }
                case "frame" -> {
                    if (client.level == null) System.out.println("[client] no level to render");
                    client.renderFrame(player.position());
                }
                case "save" -> {
                    level.save(worldDir);
                    System.out.println("[server] saved the world to " + worldDir);
                }
                case "load" -> load();
                case "leave" -> client.leave(player);
                case "join" -> client.join(level, player);
                case "log" -> {
                    DamageEventLog log = GlassLogs.get(level, pos(w, 1));
                    if (log == null) {
                        System.out.println("[server] no damage log at " + pos(w, 1).toShortString());
                    } else {
                        DamageSummary s = log.live();
                        System.out.printf("[server] log at %s: %d events, crack energy %.2f, shattered %b%n",
                                pos(w, 1).toShortString(), log.size(), s.crackEnergy, s.shattered);
                    }
                }
                default -> System.out.println("error: unknown line '" + w[0] + "'");
            }
        } catch (Exception e) {
            System.out.println("error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private void shoot(String[] w) {
        Projectile p = switch (w[1]) {
            case "snowball" -> new Snowball(level);
            case "egg" -> new ThrownEgg(level);
            case "ender_pearl" -> new ThrownEnderpearl(level);
            case "arrow" -> new AbstractArrow(level) {};
            case "trident" -> new ThrownTrident(level);
            case "fireball" -> new AbstractHurtingProjectile(level) {};
            case "other" -> new Projectile(level) {};
            default -> throw new IllegalArgumentException("unknown projectile " + w[1]);
        };
        BlockPos pos = pos(w, 2);
        Direction face = face(w[5]);
        p.setDeltaMovement(new Vec3(Double.parseDouble(w[6]), Double.parseDouble(w[7]), Double.parseDouble(w[8])));
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        p.setPos(at);
        // Unlike the game, nothing flies: the projectile is placed at the centre of the struck
        // face and hits it at once.
        p.hit(new BlockHitResult(at, face, pos, false));
    }

    private void load() throws java.io.IOException {
        boolean connected = player.client != null;
        if (connected) client.leave(player);
        // Unlike the game, loading builds a new level object; the player is moved into it and its
        // client, if connected, rejoins.
        ServerLevel loaded = ServerLevel.load(worldDir);
        level.players().remove(player);
        loaded.players().add(player);
        player.setLevel(loaded);
        level = loaded;
        System.out.println("[server] loaded the world from " + worldDir + " into a fresh level");
        if (connected) client.join(level, player);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Direction face(String name) {
        return Direction.valueOf(name.toUpperCase());
    }
}
