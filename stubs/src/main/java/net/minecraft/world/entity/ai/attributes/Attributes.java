// Stand-in for Minecraft's Attributes: the attributes the mod names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * These are direct holders outside any registry, unlike Minecraft's registered attributes.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20.0D));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attack_damage", 2.0D));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("armor", 0.0D));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.25D));
    public static final Holder<Attribute> FOLLOW_RANGE = Holder.direct(new Attribute("follow_range", 16.0D));

    private Attributes() {
    }
}
