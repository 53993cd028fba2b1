// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with length-prefixed byte arrays.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public static FriendlyByteBuf wrap(byte[] bytes) { return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        // The length goes out as a fixed four-byte int, where Minecraft writes a VarInt prefix.
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        byte[] out = new byte[buf.readInt()];
        buf.readBytes(out);
        return out;
    }

    /** The bytes written so far. */
    public byte[] toBytes() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }
}
