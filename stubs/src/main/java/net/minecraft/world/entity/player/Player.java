// Stand-in for Minecraft's Player: inventory (main hand = selected slot), abilities, food, experience, cooldowns and attacks.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    public float experienceProgress;

    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean shiftKeyDown;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // The UUID is always the offline-mode one derived from the name; a Minecraft server in
        // online mode uses the account's UUID instead.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1D);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** The arrows a bow or crossbow would shoot: off hand first, then the inventory. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem)) {
            return ItemStack.EMPTY;
        }
        // Only plain arrows count here; Minecraft accepts whatever the weapon supports, such as
        // tipped or spectral arrows.
        if (getItemBySlot(EquipmentSlot.OFFHAND).is(Items.ARROW)) {
            return getItemBySlot(EquipmentSlot.OFFHAND);
        }
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(Items.ARROW)) {
                return inventory.getItem(slot);
            }
        }
        return abilities.instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /**
     * throwRandomly is ignored and the item gets no motion here; Minecraft gives a dropped item
     * velocity.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        ItemEntity dropped = new ItemEntity(level, getX(), getY() + 1.32D, getZ(), stack);
        level.addFreshEntity(dropped);
        return dropped;
    }

    /** A melee attack: AttackEntityCallback first (anything but PASS cancels), then a hurt of the attack damage value. */
    public void attack(Entity target) {
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
                .interact(this, level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (result == InteractionResult.PASS && target instanceof LivingEntity living && level instanceof ServerLevel serverLevel) {
            // Damage here is the bare attack attribute; Minecraft also scales it by the attack
            // cooldown and adds enchantment and critical bonuses.
            living.hurtServer(serverLevel, serverLevel.damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}
