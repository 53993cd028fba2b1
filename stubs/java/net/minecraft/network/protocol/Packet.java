// Stand-in for Minecraft's Packet: a message handled by a listener on the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
