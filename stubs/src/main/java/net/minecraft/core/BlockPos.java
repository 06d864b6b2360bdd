// Stand-in for Minecraft's BlockPos: an immutable block position; its CODEC is [x, y, z].
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

public class BlockPos {
    public static final Codec<BlockPos> CODEC = new Codec<>() {
        @Override
        public JsonElement encode(BlockPos value) {
            JsonArray array = new JsonArray();
            array.add(value.x);
            array.add(value.y);
            array.add(value.z);
            return array;
        }

        @Override
        public BlockPos decode(JsonElement json) {
            if (!json.isJsonArray() || json.getAsJsonArray().size() != 3) {
                throw new IllegalArgumentException("A block position is [x, y, z], found " + json);
            }
            JsonArray array = json.getAsJsonArray();
            return new BlockPos(array.get(0).getAsInt(), array.get(1).getAsInt(), array.get(2).getAsInt());
        }
    };

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos north() {
        return offset(0, 0, -1);
    }

    public BlockPos south() {
        return offset(0, 0, 1);
    }

    public BlockPos west() {
        return offset(-1, 0, 0);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
