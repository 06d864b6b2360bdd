// Stand-in for Minecraft's LivingEntity: attributes, health, equipment, effects, and the damage and death flow with Fabric's hooks.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int invulnerableTime;

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : new Holder[]{Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR,
                Attributes.MOVEMENT_SPEED, Attributes.FOLLOW_RANGE}) {
            attributes.put(attribute, new AttributeInstance(attribute.value().getDefaultValue()));
        }
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? 0.0D : instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    /**
     * Absorption is always zero here, and air never runs out, since getAirSupply returns the
     * maximum and isUnderWater is false; Minecraft tracks both.
     */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public int getAirSupply() {
        return getMaxAirSupply();
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isUnderWater() {
        return false;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Keeps the stronger of an effect already running and the new one. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance current = effects.get(effect.getEffect());
        if (current != null && (current.getAmplifier() > effect.getAmplifier()
                || current.getAmplifier() == effect.getAmplifier() && current.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void swing(InteractionHand hand) {
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead;
    }

    public boolean isDeadOrDying() {
        return dead;
    }

    /**
     * A hit: ignored while invulnerable; ALLOW_DAMAGE may cancel it; health drops; AFTER_DAMAGE runs;
     * at zero health ALLOW_DEATH may keep the entity alive, else it dies and AFTER_DEATH runs.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit during the cooldown is dropped here; Minecraft ignores a hit only in the first
        // half of the 20-tick cooldown, and only if it is no bigger than the last one, dealing
        // just the difference otherwise.
        if (!isAlive() || invulnerableTime > 0) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        invulnerableTime = 20;
        // Armor and other reductions are not applied here, so health drops by the full amount,
        // which AFTER_DAMAGE then gets as both the base and the dealt damage.
        setHealth(health - amount);
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        if (health <= 0.0F && !dead && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            dead = true;
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }

    /** One game tick: hurt cooldown and effects count down; a dead entity is removed. */
    @Override
    public void tick() {
        super.tick();
        // A dead entity is removed on its next tick here; Minecraft first keeps it for a death
        // animation.
        if (dead) {
            discard();
            return;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        Iterator<MobEffectInstance> running = effects.values().iterator();
        while (running.hasNext()) {
            if (!running.next().tick()) {
                running.remove();
            }
        }
    }
}
