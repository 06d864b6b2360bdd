// Stand-in for Minecraft's Entity: position, UUID, tags, name, removal, a 0.6 x 1.8 box and fire ticks; pushes do nothing.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean removed;
    private int remainingFireTicks;
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return level.getRandom();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /**
     * Velocity is ignored in this stub, as is a push below; Minecraft stores the motion and
     * applies it on the next move.
     */
    public void setDeltaMovement(double x, double y, double z) {
    }

    public void push(double x, double y, double z) {
    }

    /**
     * The box is always 0.6 wide and 1.8 tall here, whatever the entity type; Minecraft sizes it
     * from the type's dimensions.
     */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3D, y, z - 0.3D, x + 0.3D, y + 1.8D, z + 0.3D);
    }

    public double distanceToSqr(double otherX, double otherY, double otherZ) {
        double dx = x - otherX;
        double dy = y - otherY;
        double dz = z - otherZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setPose(Pose pose) {
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return false;
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    /**
     * Riding always succeeds here and only records the mount; Minecraft checks the mount and adds
     * this entity to its passengers.
     */
    public boolean startRiding(Entity mount, boolean force, boolean sendEvent) {
        vehicle = mount;
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /** One game tick: fire burns down. */
    public void tick() {
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }
}
