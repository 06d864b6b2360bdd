// Stand-in for Minecraft's FriendlyByteBuf: a thin wrapper over a Netty ByteBuf with the byte reads and writes the stream codecs use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Minecraft's FriendlyByteBuf extends ByteBuf; this stub only wraps one.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeByte(int value) {
        source.writeByte(value);
    }

    public byte readByte() {
        return source.readByte();
    }

    public void writeBytes(byte[] bytes) {
        source.writeBytes(bytes);
    }

    public void readBytes(byte[] into) {
        source.readBytes(into);
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
