// Stand-in for Minecraft's MobEffects: the effects the mod names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Each effect here is a direct holder built outside any registry, unlike Minecraft, where these
 * holders come from registering into the effect registry.
 */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("speed", 0x33EBFF));
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("slowness", 0x8BAFE0));
    public static final Holder<MobEffect> HASTE = Holder.direct(new MobEffect("haste", 0xD9C043));
    public static final Holder<MobEffect> STRENGTH = Holder.direct(new MobEffect("strength", 0xFFC700));
    public static final Holder<MobEffect> JUMP_BOOST = Holder.direct(new MobEffect("jump_boost", 0xFDFF84));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration", 0xCD5CAB));
    public static final Holder<MobEffect> RESISTANCE = Holder.direct(new MobEffect("resistance", 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = Holder.direct(new MobEffect("fire_resistance", 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = Holder.direct(new MobEffect("water_breathing", 0x98DAC0));
    public static final Holder<MobEffect> NIGHT_VISION = Holder.direct(new MobEffect("night_vision", 0xC2FF66));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("weakness", 0x484D48));
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation", 0xCEFFFF));
    public static final Holder<MobEffect> LUCK = Holder.direct(new MobEffect("luck", 0x59C106));
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("slow_falling", 0xF3CFB9));

    private MobEffects() {
    }
}
