// Stand-in for Minecraft's SavedDataType: the id, constructor and codec of a kind of saved data (the data fixer is unused).
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
