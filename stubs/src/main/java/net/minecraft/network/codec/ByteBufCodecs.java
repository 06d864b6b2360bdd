// Stand-in for Minecraft's ByteBufCodecs: the wire encodings of a boolean (one byte), a VarInt and a UTF-8 string.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    /** A boolean as one byte, 1 or 0; any non-zero byte reads as true. */
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(FriendlyByteBuf buf) {
            return buf.readByte() != 0;
        }

        @Override
        public void encode(FriendlyByteBuf buf, Boolean value) {
            buf.writeByte(value ? 1 : 0);
        }
    };

    /** An int in 7-bit groups, low group first; the high bit of each byte says another byte follows (1 to 5 bytes). */
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(FriendlyByteBuf buf) {
            return readVarInt(buf);
        }

        @Override
        public void encode(FriendlyByteBuf buf, Integer value) {
            writeVarInt(buf, value);
        }
    };

    /** A string as its UTF-8 bytes, prefixed by their count as a VarInt (at most 32767 characters). */
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(FriendlyByteBuf buf) {
            int length = readVarInt(buf);
            // Bad lengths throw IllegalStateException in this stub, where Minecraft throws Netty's
            // DecoderException, or EncoderException when writing.
            if (length < 0 || length > MAX_STRING_LENGTH * 3) {
                throw new IllegalStateException("Bad string length " + length + " (max " + MAX_STRING_LENGTH * 3 + ")");
            }
            if (length > buf.readableBytes()) {
                throw new IllegalStateException("String of " + length + " bytes, but only " + buf.readableBytes()
                        + " bytes left");
            }
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            String value = new String(bytes, StandardCharsets.UTF_8);
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalStateException("String too long: " + value.length() + " > " + MAX_STRING_LENGTH);
            }
            return value;
        }

        @Override
        public void encode(FriendlyByteBuf buf, String value) {
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalStateException("String too long: " + value.length() + " > " + MAX_STRING_LENGTH);
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }

    private static int readVarInt(FriendlyByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    private static void writeVarInt(FriendlyByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
