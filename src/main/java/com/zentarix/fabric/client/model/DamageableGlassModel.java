package com.zentarix.fabric.client.model;

import com.zentarix.damage.CrackFaceProjector;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.DamageSummary;
import com.zentarix.damage.ReplayEngine;
import com.zentarix.fabric.ZentaRixBlockEntity;
import com.zentarix.fabric.client.ClientZentaRixStore;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side cracked-glass overlay model.
 *
 * <p>Wraps the delegate block state model and overlays crack quads and red shatter
 * outlines by emitting them through the {@link QuadEmitter} API each time
 * {@link #emitQuads} is called.</p>
 */
public final class DamageableGlassModel implements BlockStateModel {

    // Single engine shared across all block instances.
    private static final ReplayEngine REPLAY_ENGINE = new ReplayEngine();

    private final BlockStateModel delegate;
    private final Material.Baked crackSprite;

    public DamageableGlassModel(final BlockStateModel delegate, final Material.Baked crackSprite) {
        // crackSprite is used for every overlay quad. It includes the red outline, which is
        // coloured only by its vertex colour.
        this.delegate = delegate;
        this.crackSprite = crackSprite;
    }

    // ── BlockStateModel delegation ────────────────────────────────────────────

    @Override
    public void collectParts(final RandomSource random, final List<BlockStateModelPart> parts) {
        // The parts list is left to the delegate unchanged. Cracks come only through emitQuads.
        delegate.collectParts(random, parts);
    }

    @Override
    public Material.Baked particleMaterial() {
        return delegate.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return delegate.materialFlags();
    }

    /**
     * Resolves the {@link DamageEventLog} for {@code pos} — preferring the
     * {@link ZentaRixBlockEntity} at that position, falling back to the
     * {@link ClientZentaRixStore} mirror.
     */
    private static DamageEventLog logAt(final BlockAndTintGetter world, final BlockPos pos) {
        final BlockEntity be = world.getBlockEntity(pos);
        // A block entity's log takes priority. The client store is consulted only when no
        // ZentaRixBlockEntity is present, and it may return null.
        if (be instanceof ZentaRixBlockEntity gbe) {
            return gbe.log();
        }
        // A null here means the block has no damage and nothing is overlaid.
        return ClientZentaRixStore.get().get(pos);
    }

    /**
     * Emits vanilla geometry via the delegate, then adds crack + red outline quads on top.
     */
    @Override
    public void emitQuads(final QuadEmitter emitter,
                          final BlockAndTintGetter world,
                          final BlockPos pos,
                          final BlockState state,
                          final RandomSource random,
                          final Predicate<Direction> cullTest) {
        // Base geometry first.
        delegate.emitQuads(emitter, world, pos, state, random, cullTest);

        final DamageEventLog log = logAt(world, pos);
        if (log == null) {
            return;
        }
        final DamageSummary live = log.live();
        // Replay is skipped entirely when there is no energy and no shatter, so intact glass costs
        // only the log lookup.
        if (live.crackEnergy <= 0.0f && !live.shattered) {
            return;
        }

        // The replay runs on every emitQuads call, and the shared engine is used for every block
        // position.
        final ReplayEngine.Result result = REPLAY_ENGINE.replay(log);
        final List<CrackFaceProjector.Segment> segments =
                CrackFaceProjector.project(result.graph);
        // A shattered block with no projected segments still goes on, so its red outline is drawn.
        if (segments.isEmpty() && !live.shattered) {
            return;
        }

        // Crack colour: more energy = more opaque.
        final float intensity = Math.min(1.0f, live.crackEnergy / 100.0f);
        // A shattered block is always fully opaque. Otherwise alpha never drops below 0.6. For
        // example, crackEnergy 50 gives intensity 0.5, raised to 0.6, which packs to alpha 153.
        // Energy of 100 or more gives 1.0.
        final float alpha = live.shattered ? 1.0f : Math.max(0.6f, intensity);
        final int color = packColor(0.78431374f, 0.8f, 0.78039217f, alpha);

        // Connection-aware emission: for pane blockstates, segments are projected onto
        // the pane's rendered geometry and the outline follows its slabs.  Non-pane
        // blocks use the full-cube overlay.
        final boolean isPane = PaneGeometry.isPane(state);
        // Panes are drawn from pane-projected segments plus connectors. Other blocks draw the raw
        // segments on the full cube.
        if (isPane) {
            final PaneGeometry.Connections conns = PaneGeometry.connectionsOf(state);
            final PaneGeometry.ProjectedSegments projected =
                    PaneGeometry.projectOntoPane(segments, conns);
            for (final PaneGeometry.FacedSegment fs : projected.segments()) {
                emitPaneCrackQuad(emitter, fs, color, crackSprite);
            }
            for (final PaneGeometry.ConnectorSegment cs : projected.connectors()) {
                emitPaneCrackConnector(emitter, cs, color, crackSprite);
            }
            if (live.shattered) {
                final int redColor = packColor(0.9f, 0.1f, 0.1f, 1.0f);
                emitPaneShatterOutline(emitter, conns, redColor, crackSprite);
            }
        } else {
            for (final CrackFaceProjector.Segment seg : segments) {
                emitCrackQuad(emitter, seg, color, crackSprite);
            }
            if (live.shattered) {
                final int redColor = packColor(0.9f, 0.1f, 0.1f, 1.0f);
                emitShatterOutline(emitter, redColor, crackSprite);
            }
        }
    }

    /**
     * Geometry key that changes whenever the log size or the damage summary changes.
     * Falls back to the delegate when there is no damage log.
     */
    public Object createGeometryKey(final BlockAndTintGetter world, final BlockPos pos,
                                     final BlockState state, final RandomSource random) {
        final DamageEventLog log = logAt(world, pos);
        if (log == null) {
            // With no log the delegate itself is the key, so undamaged blocks share a key with the
            // plain model.
            return delegate;
        }
        final DamageSummary live = log.live();
        // Mix size + raw bits of the float summary + shattered flag into a single long key.
        long hash = log.size();
        hash = hash * 31L + Float.floatToIntBits(live.crackEnergy);
        hash = hash * 31L + (live.shattered ? 1 : 0);
        return hash;
    }

    // ── Quad emission helpers ─────────────────────────────────────────────────

    private static int packColor(final float r, final float g, final float b, final float a) {
        // Packs as ARGB, the emitter's vertex colour form: alpha in the top byte, then red, green,
        // and blue in the lowest byte. Each channel is truncated, not rounded, then clamped, so a
        // channel of 1.0 gives 255 and anything outside 0..1 is pinned to 0 or 255.
        final int ar = clamp255((int) (a * 255));
        final int rr = clamp255((int) (r * 255));
        final int gr = clamp255((int) (g * 255));
        final int br = clamp255((int) (b * 255));
        return (ar << 24) | (rr << 16) | (gr << 8) | br;
    }

    private static int clamp255(final int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Emits a thin quad along the given crack segment, pushed slightly inward along the
     * face normal.
     *
     * <p>Emission is <em>two faces</em> (front + back) so the crack is visible from both
     * sides; the back face uses reversed winding.</p>
     */
    private static void emitCrackQuad(final QuadEmitter emitter,
                                      final CrackFaceProjector.Segment seg,
                                      final int color,
                                      final Material.Baked sprite) {
        // Emit front face.
        emitCrackQuadFace(emitter, seg, color, sprite, false);
        // Emit back face (reversed winding, same sprite).
        emitCrackQuadFace(emitter, seg, color, sprite, true);
    }

    /**
     * Emits one face of a crack quad: either the front or the back.
     *
     * @param reversed if true, reverses winding for the back face
     */
    private static void emitCrackQuadFace(final QuadEmitter emitter,
                                          final CrackFaceProjector.Segment seg,
                                          final int color,
                                          final Material.Baked sprite,
                                          final boolean reversed) {
        final float fx = seg.from().x(), fy = seg.from().y(), fz = seg.from().z();
        final float tx = seg.to().x(),   ty = seg.to().y(),   tz = seg.to().z();

        // ── Face normal ─────────────────────────────────────────────────────
        // The normal is the axis along which the segment midpoint deviates most
        // from the block centre, signed towards that side.
        float nx = 0, ny = 0, nz = 0;
        {
            final float mx = 0.5f * (fx + tx);
            final float my = 0.5f * (fy + ty);
            final float mz = 0.5f * (fz + tz);
            final float ax = Math.abs(mx - 0.5f);
            final float ay = Math.abs(my - 0.5f);
            final float az = Math.abs(mz - 0.5f);

            // Ties go to x first, then y. For example, a midpoint of (0, 0.5, 0.9) has ax 0.5 and
            // az 0.4, so the normal is -x. A midpoint exactly at 0.5 on the chosen axis counts as
            // the negative side.
            if (ax >= ay && ax >= az) {
                nx = (mx > 0.5f) ? 1.0f : -1.0f;
            } else if (ay >= az) {
                ny = (my > 0.5f) ? 1.0f : -1.0f;
            } else {
                nz = (mz > 0.5f) ? 1.0f : -1.0f;
            }
        }

        // ── Crack direction ─────────────────────────────────────────────────
        float dx = tx - fx;
        float dy = ty - fy;
        float dz = tz - fz;
        final float dlen = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction and is dropped before the division.
        if (dlen < 1e-6f) {
            return;   // Degenerate — skip.
        }
        dx /= dlen;
        dy /= dlen;
        dz /= dlen;

        // ── Perpendicular (crack thickness axis) ────────────────────────────
        // Cross product (normal × dir) gives the perpendicular in the 3D world.
        float bx = ny * dz - nz * dy;
        float by = nz * dx - nx * dz;
        float bz = nx * dy - ny * dx;
        final float blen = (float) Math.sqrt(bx * bx + by * by + bz * bz);
        // The perpendicular vanishes when the crack runs along the normal. Such segments are
        // dropped, because there is no thickness axis to widen them along.
        if (blen < 1e-6f) {
            return;
        }
        bx /= blen;
        by /= blen;
        bz /= blen;

        // Offset axis rotated 80 degrees from the perpendicular towards the normal.
        final float tiltCos = 0.17365f;  // cos(80 deg)
        final float tiltSin = 0.98481f;  // sin(80 deg)
        // The result is unit length, because the perpendicular and the normal are orthogonal unit
        // vectors. The quad's width therefore leans mostly along the normal, with only about 17%
        // of it lying in the face plane.
        final float tlbx = bx * tiltCos + nx * tiltSin;
        final float tlby = by * tiltCos + ny * tiltSin;
        final float tlbz = bz * tiltCos + nz * tiltSin;

        // Half-thickness in blocks, clamped to a narrow range.
        final float w = Math.max(0.008f, Math.min(0.025f, seg.openingWidth() * 48.0f));
        // Shift the quad inward along the normal so the tilted edge ends just short of the face.
        final float skinOffset = 0.0005f;
        // The tilted corners sit +-w*tiltSin along the normal. After this shift the outer corners
        // end 0.0005 beyond the segment's plane, and the inner corners end 2*w*tiltSin - 0.0005
        // inside it. For example, w = 0.025 puts the inner corners about 0.0487 deep.
        final float skinX = -nx * (w * tiltSin - skinOffset);
        final float skinY = -ny * (w * tiltSin - skinOffset);
        final float skinZ = -nz * (w * tiltSin - skinOffset);

        // Four corners of the quad.
        final float p0x = fx - tlbx * w + skinX, p0y = fy - tlby * w + skinY, p0z = fz - tlbz * w + skinZ;
        final float p1x = fx + tlbx * w + skinX, p1y = fy + tlby * w + skinY, p1z = fz + tlbz * w + skinZ;
        final float p2x = tx + tlbx * w + skinX, p2y = ty + tlby * w + skinY, p2z = tz + tlbz * w + skinZ;
        final float p3x = tx - tlbx * w + skinX, p3y = ty - tlby * w + skinY, p3z = tz - tlbz * w + skinZ;

        // A tint index of -1 keeps the quad untinted, so only the packed vertex colour applies.
        emitter.tintIndex(-1);

        // Each vertex keeps the same UV on both faces, so the texture lines up from either side.
        // Only the order differs, which flips the facing.
        if (reversed) {
            // Back face: reversed winding, UVs kept with their vertices.
            emitter.pos(0, p3x, p3y, p3z).uv(0, 1.0f, 0.0f).color(0, color);
            emitter.pos(1, p2x, p2y, p2z).uv(1, 1.0f, 1.0f).color(1, color);
            emitter.pos(2, p1x, p1y, p1z).uv(2, 0.0f, 1.0f).color(2, color);
            emitter.pos(3, p0x, p0y, p0z).uv(3, 0.0f, 0.0f).color(3, color);
        } else {
            // Front face: U = position along crack (0 at from, 1 at to); V = across the crack.
            emitter.pos(0, p0x, p0y, p0z).uv(0, 0.0f, 0.0f).color(0, color);
            emitter.pos(1, p1x, p1y, p1z).uv(1, 0.0f, 1.0f).color(1, color);
            emitter.pos(2, p2x, p2y, p2z).uv(2, 1.0f, 1.0f).color(2, color);
            emitter.pos(3, p3x, p3y, p3z).uv(3, 1.0f, 0.0f).color(3, color);
        }

        // The sprite and flag are baked per quad, so each emitted quad carries its own material.
        emitter.materialBake(sprite, 32);
        emitter.emit();
    }

    // ── Connection-aware (pane) emission ─────────────────────────────────────

    /**
     * Emits one {@link PaneGeometry.FacedSegment} on a connection-aware pane,
     * using the segment's own horizontal normal.
     */
    private static void emitPaneCrackQuad(final QuadEmitter emitter,
                                          final PaneGeometry.FacedSegment fs,
                                          final int color,
                                          final Material.Baked sprite) {
        emitPaneCrackQuadFace(emitter, fs, color, sprite, false);
        emitPaneCrackQuadFace(emitter, fs, color, sprite, true);
    }

    /**
     * This applies the same tilt, width clamp and skin shift as emitCrackQuadFace, but with the
     * normal supplied by the pane segment instead of derived from the midpoint.
     */
    private static void emitPaneCrackQuadFace(final QuadEmitter emitter,
                                              final PaneGeometry.FacedSegment fs,
                                              final int color,
                                              final Material.Baked sprite,
                                              final boolean reversed) {
        final float fx = fs.from().x(), fy = fs.from().y(), fz = fs.from().z();
        final float tx = fs.to().x(),   ty = fs.to().y(),   tz = fs.to().z();
        // Pane normals are horizontal by construction here, so ny is fixed at 0 and the y terms
        // below only carry the crack direction.
        final float nx = fs.nx(), ny = 0, nz = fs.nz();

        float dx = tx - fx;
        float dy = ty - fy;
        float dz = tz - fz;
        final float dlen = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dlen < 1e-6f) return;
        dx /= dlen; dy /= dlen; dz /= dlen;

        float bx = ny * dz - nz * dy;
        float by = nz * dx - nx * dz;
        float bz = nx * dy - ny * dx;
        final float blen = (float) Math.sqrt(bx * bx + by * by + bz * bz);
        // This drops segments running parallel to the pane normal, which cross straight through
        // the slab.
        if (blen < 1e-6f) return;
        bx /= blen; by /= blen; bz /= blen;

        final float tiltCos = 0.17365f;
        final float tiltSin = 0.98481f;
        final float tlbx = bx * tiltCos + nx * tiltSin;
        final float tlby = by * tiltCos + ny * tiltSin;
        final float tlbz = bz * tiltCos + nz * tiltSin;

        final float w = Math.max(0.008f, Math.min(0.025f, fs.openingWidth() * 48.0f));
        final float skinOffset = 0.0005f;
        final float skinX = -nx * (w * tiltSin - skinOffset);
        final float skinY = -ny * (w * tiltSin - skinOffset);
        final float skinZ = -nz * (w * tiltSin - skinOffset);

        final float p0x = fx - tlbx * w + skinX, p0y = fy - tlby * w + skinY, p0z = fz - tlbz * w + skinZ;
        final float p1x = fx + tlbx * w + skinX, p1y = fy + tlby * w + skinY, p1z = fz + tlbz * w + skinZ;
        final float p2x = tx + tlbx * w + skinX, p2y = ty + tlby * w + skinY, p2z = tz + tlbz * w + skinZ;
        final float p3x = tx - tlbx * w + skinX, p3y = ty - tlby * w + skinY, p3z = tz - tlbz * w + skinZ;

        emitter.tintIndex(-1);
        if (reversed) {
            emitter.pos(0, p3x, p3y, p3z).uv(0, 1.0f, 0.0f).color(0, color);
            emitter.pos(1, p2x, p2y, p2z).uv(1, 1.0f, 1.0f).color(1, color);
            emitter.pos(2, p1x, p1y, p1z).uv(2, 0.0f, 1.0f).color(2, color);
            emitter.pos(3, p0x, p0y, p0z).uv(3, 0.0f, 0.0f).color(3, color);
        } else {
            emitter.pos(0, p0x, p0y, p0z).uv(0, 0.0f, 0.0f).color(0, color);
            emitter.pos(1, p1x, p1y, p1z).uv(1, 0.0f, 1.0f).color(1, color);
            emitter.pos(2, p2x, p2y, p2z).uv(2, 1.0f, 1.0f).color(2, color);
            emitter.pos(3, p3x, p3y, p3z).uv(3, 1.0f, 0.0f).color(3, color);
        }
        emitter.materialBake(sprite, 32);
        emitter.emit();
    }

    /**
     * Emits a {@link PaneGeometry.ConnectorSegment} as a quad spanning the front- and
     * back-face endpoints, on both sides.
     */
    private static void emitPaneCrackConnector(final QuadEmitter emitter,
                                               final PaneGeometry.ConnectorSegment cs,
                                               final int color,
                                               final Material.Baked sprite) {
        emitPaneCrackConnectorFace(emitter, cs, color, sprite, false);
        emitPaneCrackConnectorFace(emitter, cs, color, sprite, true);
    }

    /**
     * The quad joins the front and back endpoints of both ends directly, with no widening. It
     * bridges the slab thickness where a crack wraps around a pane edge.
     */
    private static void emitPaneCrackConnectorFace(final QuadEmitter emitter,
                                                   final PaneGeometry.ConnectorSegment cs,
                                                   final int color,
                                                   final Material.Baked sprite,
                                                   final boolean reversed) {
        final float afx = cs.fromFront().x(), afy = cs.fromFront().y(), afz = cs.fromFront().z();
        final float abx = cs.fromBack().x(),  aby = cs.fromBack().y(),  abz = cs.fromBack().z();
        final float bfx = cs.toFront().x(),   bfy = cs.toFront().y(),   bfz = cs.toFront().z();
        final float bbx = cs.toBack().x(),    bby = cs.toBack().y(),    bbz = cs.toBack().z();

        emitter.tintIndex(-1);
        if (reversed) {
            emitter.pos(0, bfx, bfy, bfz).uv(0, 1.0f, 0.0f).color(0, color);
            emitter.pos(1, bbx, bby, bbz).uv(1, 1.0f, 1.0f).color(1, color);
            emitter.pos(2, abx, aby, abz).uv(2, 0.0f, 1.0f).color(2, color);
            emitter.pos(3, afx, afy, afz).uv(3, 0.0f, 0.0f).color(3, color);
        } else {
            emitter.pos(0, afx, afy, afz).uv(0, 0.0f, 0.0f).color(0, color);
            emitter.pos(1, abx, aby, abz).uv(1, 0.0f, 1.0f).color(1, color);
            emitter.pos(2, bbx, bby, bbz).uv(2, 1.0f, 1.0f).color(2, color);
            emitter.pos(3, bfx, bfy, bfz).uv(3, 1.0f, 0.0f).color(3, color);
        }
        emitter.materialBake(sprite, 32);
        emitter.emit();
    }

    /**
     * Emits the red shatter outline for a connection-aware pane: the four vertical
     * edges and the four horizontal x-direction edges of each rendered slab.
     */
    private static void emitPaneShatterOutline(final QuadEmitter emitter,
                                               final PaneGeometry.Connections conns,
                                               final int color,
                                               final Material.Baked sprite) {
        // Edges along z are not drawn, so a slab's outline shows only its vertical and x-running
        // edges.
        for (final PaneGeometry.Slab s : PaneGeometry.slabsOf(conns)) {
            final float xLo = s.xLo(), xHi = s.xHi();
            final float zLo = s.zLo(), zHi = s.zHi();
            // The outline reaches 0.001 beyond the block's floor and ceiling.
            final float yLo = -0.001f, yHi = 1.001f;
            // Vertical edges at the slab corners.
            emitEdgeQuad(emitter, xLo, yLo, zLo, xLo, yHi, zLo, color, sprite);
            emitEdgeQuad(emitter, xHi, yLo, zLo, xHi, yHi, zLo, color, sprite);
            emitEdgeQuad(emitter, xLo, yLo, zHi, xLo, yHi, zHi, color, sprite);
            emitEdgeQuad(emitter, xHi, yLo, zHi, xHi, yHi, zHi, color, sprite);
            // Bottom + top edges along x.
            emitEdgeQuad(emitter, xLo, yLo, zLo, xHi, yLo, zLo, color, sprite);
            emitEdgeQuad(emitter, xLo, yLo, zHi, xHi, yLo, zHi, color, sprite);
            emitEdgeQuad(emitter, xLo, yHi, zLo, xHi, yHi, zLo, color, sprite);
            emitEdgeQuad(emitter, xLo, yHi, zHi, xHi, yHi, zHi, color, sprite);
        }
    }

    /**
     * Full-cube outline for non-pane blocks.
     */
    private static void emitShatterOutline(final QuadEmitter emitter,
                                           final int color,
                                           final Material.Baked sprite) {
        // The twelve cube edges lie 0.001 outside the unit cube on every axis. The four bottom
        // edges come first, then the four top edges, then the four verticals.
        final float lo = -0.001f;
        final float hi = 1.001f;
        emitEdgeQuad(emitter, lo, lo, lo, hi, lo, lo, color, sprite);
        emitEdgeQuad(emitter, hi, lo, lo, hi, lo, hi, color, sprite);
        emitEdgeQuad(emitter, hi, lo, hi, lo, lo, hi, color, sprite);
        emitEdgeQuad(emitter, lo, lo, hi, lo, lo, lo, color, sprite);
        emitEdgeQuad(emitter, lo, hi, lo, hi, hi, lo, color, sprite);
        emitEdgeQuad(emitter, hi, hi, lo, hi, hi, hi, color, sprite);
        emitEdgeQuad(emitter, hi, hi, hi, lo, hi, hi, color, sprite);
        emitEdgeQuad(emitter, lo, hi, hi, lo, hi, lo, color, sprite);
        emitEdgeQuad(emitter, lo, lo, lo, lo, hi, lo, color, sprite);
        emitEdgeQuad(emitter, hi, lo, lo, hi, hi, lo, color, sprite);
        emitEdgeQuad(emitter, hi, lo, hi, hi, hi, hi, color, sprite);
        emitEdgeQuad(emitter, lo, lo, hi, lo, hi, hi, color, sprite);
    }

    /**
     * Emits a thin bar quad between two endpoints.
     *
     * <p>Emitted as front face + back face (reversed winding) so the bar is visible from
     * both sides.</p>
     */
    private static void emitEdgeQuad(final QuadEmitter emitter,
                                     final float x1, final float y1, final float z1,
                                     final float x2, final float y2, final float z2,
                                     final int color,
                                     final Material.Baked sprite) {
        // Emit front face.
        emitEdgeQuadFace(emitter, x1, y1, z1, x2, y2, z2, color, sprite, false);
        // Emit back face (opposite winding, same sprite).
        emitEdgeQuadFace(emitter, x1, y1, z1, x2, y2, z2, color, sprite, true);
    }

    /**
     * Emits one face of an edge-bar quad: either the front or the back.
     *
     * @param reversed if true, reverses vertex order for an opposite-winding face
     */
    private static void emitEdgeQuadFace(final QuadEmitter emitter,
                                         final float x1, final float y1, final float z1,
                                         final float x2, final float y2, final float z2,
                                         final int color,
                                         final Material.Baked sprite,
                                         final boolean reversed) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        final float dz = z2 - z1;
        final float dlen = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length bar is skipped.
        if (dlen < 1e-6f) {
            return;
        }

        // Widen along y for bars running along x, otherwise along x.
        final float pdx = Math.abs(dx) > 0.9f ? 0.0f : 1.0f;
        final float pdy = Math.abs(dx) > 0.9f ? 1.0f : 0.0f;
        // The half-width is fixed at 0.012, so every outline bar is 0.024 wide.
        final float w = 0.012f;

        final float p0x = x1 - pdx * w, p0y = y1 - pdy * w, p0z = z1;
        final float p1x = x1 + pdx * w, p1y = y1 + pdy * w, p1z = z1;
        final float p2x = x2 + pdx * w, p2y = y2 + pdy * w, p2z = z2;
        final float p3x = x2 - pdx * w, p3y = y2 - pdy * w, p3z = z2;

        emitter.tintIndex(-1);

        if (reversed) {
            // Back face: reversed winding, UVs kept with their vertices.
            emitter.pos(0, p3x, p3y, p3z).uv(0, 1.0f, 0.0f).color(0, color);
            emitter.pos(1, p2x, p2y, p2z).uv(1, 1.0f, 1.0f).color(1, color);
            emitter.pos(2, p1x, p1y, p1z).uv(2, 0.0f, 1.0f).color(2, color);
            emitter.pos(3, p0x, p0y, p0z).uv(3, 0.0f, 0.0f).color(3, color);
        } else {
            // Front face: forward winding; U runs along the edge, V across.
            emitter.pos(0, p0x, p0y, p0z).uv(0, 0.0f, 0.0f).color(0, color);
            emitter.pos(1, p1x, p1y, p1z).uv(1, 0.0f, 1.0f).color(1, color);
            emitter.pos(2, p2x, p2y, p2z).uv(2, 1.0f, 1.0f).color(2, color);
            emitter.pos(3, p3x, p3y, p3z).uv(3, 1.0f, 0.0f).color(3, color);
        }

        emitter.materialBake(sprite, 32);
        emitter.emit();
    }
}
