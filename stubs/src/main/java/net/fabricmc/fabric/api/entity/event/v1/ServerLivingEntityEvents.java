// Stand-in for Fabric API's ServerLivingEntityEvents: the damage and death hooks.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = Event.create(listeners -> (entity, source, amount) -> {
        for (AllowDamage listener : listeners) {
            if (!listener.allowDamage(entity, source, amount)) {
                return false;
            }
        }
        return true;
    });
    public static final Event<AfterDamage> AFTER_DAMAGE = Event.create(listeners -> (entity, source, baseDamageTaken, damageTaken, blocked) -> {
        for (AfterDamage listener : listeners) {
            listener.afterDamage(entity, source, baseDamageTaken, damageTaken, blocked);
        }
    });
    public static final Event<AllowDeath> ALLOW_DEATH = Event.create(listeners -> (entity, source, amount) -> {
        for (AllowDeath listener : listeners) {
            if (!listener.allowDeath(entity, source, amount)) {
                return false;
            }
        }
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = Event.create(listeners -> (entity, source) -> {
        for (AfterDeath listener : listeners) {
            listener.afterDeath(entity, source);
        }
    });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource source);
    }
}
