/*
 * Draws the RPG heads-up display as a set of widgets: resources, equipment, stats, compass,
 * target, dungeon, effects, context bars and held item. Each widget is placed and scaled from
 * RpgHudConfig. render is the per-frame entry. renderEditor draws the same widgets but fills in
 * sample previews where there is nothing live to show. widgetAt and drawEditorBoxes use the same
 * configured screen position and size, for hit-testing and outlining in the editor. Every drawer
 * works in local coordinates from 0,0 at its widget's base size, because widget() pushes a
 * translate and scale before the drawer runs and pops them afterwards.
 */
package org.belvoto.dungeonrpg.client.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;

import org.joml.Matrix3x2fStack;
import org.belvoto.dungeonrpg.client.hud.RpgHudConfig.WidgetId;
import org.belvoto.dungeonrpg.client.hud.RpgHudConfig.WidgetSettings;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

public final class RpgHudRenderer {
    /**
     * Colors are packed ARGB ints with alpha in the top byte. Text colors use 0xFF and are opaque,
     * while PANEL's 0x62 and BAR_BACKGROUND's 0xA8 give translucent fills.
     */
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED_TEXT = 0xFFB7BDC8;
    private static final int PANEL = 0x62090C12;
    private static final int PANEL_DARK = 0x8606090E;
    private static final int OUTLINE = 0x8845505E;
    private static final int BAR_BACKGROUND = 0xA81A1E27;
    private static final int NUMBER_TEXT = 0xFFFFE6A3;
    /**
     * Scales for the label and number text drawn inside the 8-pixel-tall resource bars, applied
     * through scaledText.
     */
    private static final float RESOURCE_LABEL_SCALE = 0.70F;
    private static final float RESOURCE_NUMBER_SCALE = 0.80F;

    private static final int HEALTH = 0xFFCF3346;
    private static final int HEALTH_LOW = 0xFFE06B32;
    private static final int FOOD = 0xFFE0A52E;
    private static final int STAMINA = 0xFF35C98B;
    private static final int EXPERIENCE = 0xFFA75BEC;
    private static final int AIR = 0xFF45BCEB;
    private static final int MOUNT = 0xFFD68C4B;
    private static final int TARGET = 0xFFD93445;
    private static final int COMPLETE = 0xFF48D17A;

    /**
     * Row order of the equipment widget. Slots holding an empty stack are skipped, so the
     * remaining rows close up with no gaps.
     */
    private static final SlotLine[] EQUIPMENT_LINES = {
        new SlotLine("Main", EquipmentSlot.MAINHAND),
        new SlotLine("Off", EquipmentSlot.OFFHAND),
        new SlotLine("Head", EquipmentSlot.HEAD),
        new SlotLine("Chest", EquipmentSlot.CHEST),
        new SlotLine("Legs", EquipmentSlot.LEGS),
        new SlotLine("Feet", EquipmentSlot.FEET)
    };
    /**
     * Indexed by the 45-degree yaw sector computed in drawCompass. Index 0 is "S" because a yaw of
     * 0 faces south in Minecraft, and each step of 45 degrees turns clockwise through the list.
     */
    private static final String[] COMPASS_POINTS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    private RpgHudRenderer() {
    }

    /**
     * Returns without drawing while the current screen is an RpgHudEditorScreen. renderEditor is
     * the entry that draws the widgets with editor previews.
     */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() instanceof RpgHudEditorScreen) {
            return;
        }
        renderInternal(graphics, minecraft, false);
    }

    static void renderEditor(GuiGraphicsExtractor graphics) {
        renderInternal(graphics, Minecraft.getInstance(), true);
    }

    /**
     * Needs both a player and a loaded level. The call order below is the draw order, so a later
     * widget paints over an earlier one where they overlap. The editor flag is passed to the
     * drawers that show a sample when they have no live data.
     */
    private static void renderInternal(GuiGraphicsExtractor graphics, Minecraft minecraft, boolean editor) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }

        widget(graphics, WidgetId.RESOURCES, editor, () -> drawPlayerResources(graphics, minecraft, player));
        widget(graphics, WidgetId.EQUIPMENT, editor, () -> drawEquipment(graphics, minecraft.font, player));
        widget(graphics, WidgetId.STATS, editor, () -> drawRpgStats(graphics, minecraft.font, player));
        widget(graphics, WidgetId.COMPASS, editor, () -> drawCompass(graphics, minecraft.font, player));
        widget(graphics, WidgetId.TARGET, editor, () -> drawTarget(graphics, minecraft, player, editor));
        widget(graphics, WidgetId.DUNGEON, editor, () -> drawDungeon(graphics, minecraft.font, editor));
        widget(graphics, WidgetId.EFFECTS, editor, () -> drawStatusEffects(graphics, minecraft.font, player, editor));
        widget(graphics, WidgetId.CONTEXT, editor, () -> drawContextBars(graphics, minecraft.font, player, editor));
        widget(graphics, WidgetId.ITEM_DETAILS, editor, () -> drawHeldItemDetails(graphics, minecraft.font, player, editor));
    }

    /**
     * A hidden widget is still drawn when editor is true, so it can be seen and moved. The
     * translation comes before the scale, so scaling happens about the widget's top-left corner.
     * For example, with scale 2 at screen x 10, a local point at x 5 lands at screen x 20. Popping
     * the matrix keeps one widget's transform from leaking into the next.
     */
    private static void widget(GuiGraphicsExtractor graphics, WidgetId id, boolean editor, Runnable draw) {
        WidgetSettings settings = RpgHudConfig.widget(id);
        if (!settings.visible() && !editor) {
            return;
        }

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(settings.screenX(id, graphics.guiWidth()), settings.screenY(id, graphics.guiHeight()));
        pose.scale(settings.scale(), settings.scale());
        draw.run();
        pose.popMatrix();
    }

    /**
     * Searches from the last widget id to the first. drawEditorBoxes paints in the opposite order,
     * so where boxes overlap the topmost one is returned. Edges count as inside. Returns null when
     * the point lies in no box.
     */
    static WidgetId widgetAt(double mouseX, double mouseY, int screenWidth, int screenHeight) {
        WidgetId[] ids = WidgetId.values();
        for (int index = ids.length - 1; index >= 0; index--) {
            WidgetId id = ids[index];
            WidgetSettings settings = RpgHudConfig.widget(id);
            int x = settings.screenX(id, screenWidth);
            int y = settings.screenY(id, screenHeight);
            int width = settings.screenWidth(id);
            int height = settings.screenHeight(id);
            if (mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height) {
                return id;
            }
        }
        return null;
    }

    /**
     * Each box gets an outline and a label tab just above it. The color is grey when the widget is
     * hidden, white when it is selected, and translucent otherwise. The tab's top is clamped to 0,
     * so a widget at the screen top keeps a shorter but visible tab. The tab is never wider than
     * the box.
     */
    static void drawEditorBoxes(GuiGraphicsExtractor graphics, WidgetId selected) {
        Font font = Minecraft.getInstance().font;
        for (WidgetId id : WidgetId.values()) {
            WidgetSettings settings = RpgHudConfig.widget(id);
            int x = settings.screenX(id, graphics.guiWidth());
            int y = settings.screenY(id, graphics.guiHeight());
            int width = settings.screenWidth(id);
            int height = settings.screenHeight(id);
            boolean isSelected = id == selected;
            int color = !settings.visible() ? 0xFF767676 : isSelected ? 0xFFFFFFFF : 0xA0909AA8;
            graphics.outline(x, y, width, height, color);
            graphics.fill(x, Math.max(0, y - 10), x + Math.min(width, font.width(id.displayName()) + 6), y, isSelected ? 0xD0303440 : 0xA0181C24);
            graphics.text(font, id.displayName(), x + 3, Math.max(0, y - 9), color, true);
        }
    }

    /**
     * The skin is a 64x64 texture. The first blit draws its 8x8 face region at u=8,v=8, and the
     * second draws the overlay region at u=40 on top, both stretched to 25x25. The four bars sit
     * at y 2, 12, 22 and 32, each 8 pixels tall with a 2-pixel gap.
     */
    private static void drawPlayerResources(GuiGraphicsExtractor graphics, Minecraft minecraft, LocalPlayer player) {
        panel(graphics, 0, 0, WidgetId.RESOURCES.baseWidth(), WidgetId.RESOURCES.baseHeight());
        graphics.blit(RenderPipelines.GUI_TEXTURED, player.getSkin().body().texturePath(), 3, 3, 8.0F, 8.0F, 25, 25, 8, 8, 64, 64);
        graphics.blit(RenderPipelines.GUI_TEXTURED, player.getSkin().body().texturePath(), 3, 3, 40.0F, 8.0F, 25, 25, 8, 8, 64, 64);
        graphics.outline(2, 2, 27, 27, OUTLINE);
        graphics.centeredText(minecraft.font, "ARM " + player.getArmorValue(), 15, 32, MUTED_TEXT);

        int barX = 32;
        int barWidth = 181;

        float health = player.getHealth();
        // The floor of 1 keeps the health fraction from dividing by zero.
        float maxHealth = Math.max(1.0F, player.getMaxHealth());
        float absorption = player.getAbsorptionAmount();
        String healthValue = compact(health) + "/" + compact(maxHealth) + (absorption > 0.0F ? " +" + compact(absorption) : "");
        // The bar switches to HEALTH_LOW at a quarter or less; for example, 5 of 20 health is low.
        resourceBar(graphics, minecraft.font, barX, 2, barWidth, 8, health / maxHealth, health <= maxHealth * 0.25F ? HEALTH_LOW : HEALTH, "HP", healthValue);

        int foodLevel = player.getFoodData().getFoodLevel();
        float saturation = player.getFoodData().getSaturationLevel();
        resourceBar(graphics, minecraft.font, barX, 12, barWidth, 8, foodLevel / 20.0F, FOOD, "HUNGER", foodLevel + "/20  S " + compact(saturation));

        // Stamina is derived, not read from the player: food level times 4 plus saturation, capped
        // at 100. For example, food 18 with saturation 5 gives 77, and food 20 with saturation 20
        // caps at 100.
        float staminaValue = Math.min(100.0F, foodLevel * 4.0F + saturation);
        resourceBar(graphics, minecraft.font, barX, 22, barWidth, 8, staminaValue / 100.0F, STAMINA, "STAMINA", Math.round(staminaValue) + "/100");

        // experienceProgress is a fraction of the current level. For example, progress 0.5 with 17
        // needed rounds 8.5 to 9 and shows "9/17".
        int neededXp = Math.max(1, player.getXpNeededForNextLevel());
        int currentXp = Math.round(player.experienceProgress * neededXp);
        resourceBar(graphics, minecraft.font, barX, 32, barWidth, 8, player.experienceProgress, EXPERIENCE, "XP", currentXp + "/" + neededXp + "  L " + player.experienceLevel);
    }

    /**
     * Rows are 17 pixels tall at an 18-pixel pitch, and only non-empty slots take a row. When all
     * six slots are empty, a single placeholder row is drawn instead.
     */
    private static void drawEquipment(GuiGraphicsExtractor graphics, Font font, LocalPlayer player) {
        int rendered = 0;
        for (SlotLine line : EQUIPMENT_LINES) {
            ItemStack stack = player.getItemBySlot(line.slot());
            if (stack.isEmpty()) {
                continue;
            }

            int rowY = rendered * 18;
            graphics.fill(0, rowY, WidgetId.EQUIPMENT.baseWidth(), rowY + 17, PANEL);
            graphics.outline(0, rowY, WidgetId.EQUIPMENT.baseWidth(), 17, 0x5845505E);
            graphics.item(stack, 0, rowY);
            graphics.text(font, line.label(), 19, rowY + 4, TEXT, true);
            durabilityBar(graphics, font, stack, 50, rowY + 4, WidgetId.EQUIPMENT.baseWidth() - 53, 9);
            rendered++;
        }

        if (rendered == 0) {
            panel(graphics, 0, 0, WidgetId.EQUIPMENT.baseWidth(), 17);
            graphics.text(font, "No equipment", 4, 4, MUTED_TEXT, true);
        }
    }

    /**
     * Damageable stacks show remaining over maximum durability. Other stacks show a full grey bar
     * with their count, or a dash when the count is 1. The fill is inset by one pixel on each
     * side, hence width minus 2.
     */
    private static void durabilityBar(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int x, int y, int width, int height) {
        float progress;
        String numericValue;
        int color;

        if (stack.isDamageableItem()) {
            int maximum = Math.max(1, stack.getMaxDamage());
            int remaining = Math.max(0, maximum - stack.getDamageValue());
            progress = remaining / (float) maximum;
            numericValue = remaining + "/" + maximum;
            // The color follows the remaining fraction: at or under 0.25 it is red, at or under
            // 0.50 amber, and above that green. For example, 100 of 400 is exactly 0.25 and
            // therefore red.
            color = progress <= 0.25F ? HEALTH : progress <= 0.50F ? FOOD : STAMINA;
        } else {
            progress = 1.0F;
            color = 0xFF59616E;
            numericValue = stack.getCount() > 1 ? "x" + stack.getCount() : "—";
        }

        int filled = Math.round((width - 2) * Math.max(0.0F, Math.min(1.0F, progress)));
        graphics.fill(x, y, x + width, y + height, BAR_BACKGROUND);
        if (filled > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, color);
        }
        graphics.outline(x, y, width, height, 0xB0000000);
        // Centers the number, but when the text is wider than the bar it starts 1 pixel in from
        // the left edge instead of overflowing it.
        int textX = x + Math.max(1, (width - font.width(numericValue)) / 2);
        graphics.text(font, numericValue, textX, y, NUMBER_TEXT, true);
    }

    /**
     * The first four lines are raw totals drawn in TEXT. The last three are fractions shown as
     * percentages in MUTED_TEXT. Rows are 10 pixels apart, starting at y 4.
     */
    private static void drawRpgStats(GuiGraphicsExtractor graphics, Font font, LocalPlayer player) {
        RpgHudStats.Totals stats = RpgHudStats.read(player);
        String[] lines = {
            "STR   " + stats.strength(),
            "VIT   " + stats.vitality(),
            "DEF   " + stats.defense(),
            "HP+   " + stats.bonusHealth(),
            "SPD   " + percent(stats.movementSpeed()),
            "CRIT  " + percent(stats.criticalChance()),
            "BLOCK " + percent(stats.blockChance())
        };

        panel(graphics, 0, 0, WidgetId.STATS.baseWidth(), WidgetId.STATS.baseHeight());
        for (int index = 0; index < lines.length; index++) {
            graphics.text(font, lines[index], 5, 4 + index * 10, index < 4 ? TEXT : MUTED_TEXT, true);
        }
    }

    private static void drawCompass(GuiGraphicsExtractor graphics, Font font, LocalPlayer player) {
        int width = WidgetId.COMPASS.baseWidth();
        float yaw = normalizeDegrees(player.getYRot());
        // Adding 22.5 centres each 45-degree sector on its compass point before the floor
        // division. For example, yaw 100 gives 122.5/45 = 2.72, so sector 2 is "W", with "SW" and
        // "NW" beside it. Yaw 350 gives sector 8, which floorMod wraps to 0, "S".
        int point = Math.floorMod((int) Math.floor((yaw + 22.5F) / 45.0F), 8);
        int leftPoint = Math.floorMod(point - 1, 8);
        int rightPoint = Math.floorMod(point + 1, 8);

        graphics.fill(0, 0, width, WidgetId.COMPASS.baseHeight(), PANEL_DARK);
        graphics.outline(0, 0, width, WidgetId.COMPASS.baseHeight(), OUTLINE);
        graphics.centeredText(font, COMPASS_POINTS[leftPoint], 22, 3, MUTED_TEXT);
        graphics.centeredText(font, COMPASS_POINTS[point] + " " + Math.round(yaw) + "°", width / 2, 3, TEXT);
        graphics.centeredText(font, COMPASS_POINTS[rightPoint], width - 22, 3, MUTED_TEXT);
        // Draws a small tick mark under the centre reading.
        graphics.fill(width / 2, 12, width / 2 + 1, 14, 0xFFFFFFFF);
    }

    private static void drawTarget(GuiGraphicsExtractor graphics, Minecraft minecraft, LocalPlayer player, boolean editor) {
        // Only a living entity that is alive and is not the player itself gets the bar.
        if (minecraft.crosshairPickEntity instanceof LivingEntity target && target != player && target.isAlive()) {
            float health = Math.max(0.0F, target.getHealth());
            float maxHealth = Math.max(1.0F, target.getMaxHealth());
            // The name is cut to 86 pixels before the numbers are appended, so the health and
            // armor keep more room when bar() trims the whole label to the bar width.
            String label = truncate(minecraft.font, target.getDisplayName().getString(), 86)
                + "  " + compact(health) + "/" + compact(maxHealth)
                + "  ARM " + target.getArmorValue();
            bar(graphics, minecraft.font, 0, 0, WidgetId.TARGET.baseWidth(), WidgetId.TARGET.baseHeight(), health / maxHealth, TARGET, label);
            return;
        }

        if (editor) {
            // Fixed sample text, shown so the empty widget can still be placed in the editor.
            emptyPreview(graphics, minecraft.font, WidgetId.TARGET, "TARGET  80/100  ARM 8");
        }
    }

    private static void drawDungeon(GuiGraphicsExtractor graphics, Font font, boolean editor) {
        DungeonHudPayload dungeon = ClientDungeonHudState.current();
        // Nothing is drawn outside a dungeon, except the sample preview in the editor.
        if (!dungeon.active()) {
            if (editor) {
                emptyPreview(graphics, font, WidgetId.DUNGEON, "DUNGEON  •  LV 25  •  IN PROGRESS");
            }
            return;
        }

        // Only the exact state "COMPLETED" switches the outline and text to green; every other
        // state uses a purple outline.
        boolean complete = "COMPLETED".equals(dungeon.state());
        String state = switch (dungeon.state()) {
            case "IN_PROGRESS" -> "IN PROGRESS";
            case "COMPLETED" -> "COMPLETE";
            // Any state not listed shows its underscores as spaces; for example, "A_B" shows as "A
            // B".
            default -> dungeon.state().replace('_', ' ');
        };
        String label = dungeon.dungeonName() + "  •  LV " + dungeon.dungeonLevel() + "  •  " + state;

        graphics.fill(0, 0, WidgetId.DUNGEON.baseWidth(), WidgetId.DUNGEON.baseHeight(), PANEL_DARK);
        graphics.outline(0, 0, WidgetId.DUNGEON.baseWidth(), WidgetId.DUNGEON.baseHeight(), complete ? COMPLETE : EXPERIENCE);
        graphics.centeredText(
            font,
            truncate(font, label, WidgetId.DUNGEON.baseWidth() - 8),
            WidgetId.DUNGEON.baseWidth() / 2,
            3,
            complete ? COMPLETE : TEXT
        );
    }

    private static void drawStatusEffects(GuiGraphicsExtractor graphics, Font font, LocalPlayer player, boolean editor) {
        // Copied into a new list so the in-place sort below does not reorder the player's own
        // collection.
        List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        if (effects.isEmpty()) {
            if (editor) {
                panel(graphics, 0, 0, WidgetId.EFFECTS.baseWidth(), 16);
                graphics.text(font, "Status effect  1:30", 20, 4, TEXT, true);
            }
            return;
        }

        // The longest remaining durations come first, and at most six rows of 16 pixels are drawn.
        effects.sort(Comparator.comparingInt(MobEffectInstance::getDuration).reversed());
        int maxRows = Math.min(6, effects.size());
        for (int index = 0; index < maxRows; index++) {
            MobEffectInstance instance = effects.get(index);
            MobEffect effect = instance.getEffect().value();
            int rowY = index * 16;
            // Keeps the effect's RGB but forces the alpha to 0xB0 for the left stripe.
            int color = 0xB0000000 | (effect.getColor() & 0x00FFFFFF);
            String amplifier = instance.getAmplifier() > 0 ? " " + roman(instance.getAmplifier() + 1) : "";
            String timer = instance.isInfiniteDuration() ? "∞" : duration(instance.getDuration());
            String label = effect.getDisplayName().getString() + amplifier + "  " + timer;

            graphics.fill(0, rowY, WidgetId.EFFECTS.baseWidth(), rowY + 15, PANEL);
            graphics.fill(0, rowY, 2, rowY + 15, color);
            graphics.outline(0, rowY, WidgetId.EFFECTS.baseWidth(), 15, 0x5845505E);
            if (instance.showIcon()) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(instance.getEffect()), 3, rowY + 1, 13, 13);
            }
            graphics.text(font, truncate(font, label, 125), 19, rowY + 3, TEXT, true);
        }
    }

    /**
     * The bars stack 10 pixels apart, and y only advances when a bar is actually drawn, so the
     * bars that show leave no gaps. In the editor, any bar without live data shows a fixed sample
     * value instead.
     */
    private static void drawContextBars(GuiGraphicsExtractor graphics, Font font, LocalPlayer player, boolean editor) {
        int y = 0;
        int air = player.getAirSupply();
        int maxAir = Math.max(1, player.getMaxAirSupply());
        // Air is shown while underwater and also while it refills after surfacing, until it is
        // full again.
        boolean showAir = player.isUnderWater() || air < maxAir;
        if (showAir || editor) {
            // In the editor the sample bar uses 0.72, which matches the sample text 216/300.
            bar(graphics, font, 0, y, WidgetId.CONTEXT.baseWidth(), 8, showAir ? air / (float) maxAir : 0.72F, AIR,
                showAir ? "BREATH " + Math.max(0, air) + "/" + maxAir : "BREATH 216/300");
            y += 10;
        }

        PlayerRideableJumping jumpable = player.jumpableVehicle();
        if (jumpable != null || editor) {
            // The riding jump scale is a 0..1 fraction, shown as a percentage; for example, 0.64
            // shows "64%".
            float jump = jumpable == null ? 0.64F : player.getJumpRidingScale();
            bar(graphics, font, 0, y, WidgetId.CONTEXT.baseWidth(), 8, jump, MOUNT, "HORSE JUMP " + Math.round(jump * 100.0F) + "%");
            y += 10;
            // Mount health is only checked inside the jumpable-vehicle branch, so a vehicle that
            // cannot jump shows no mount bar.
            if (player.getVehicle() instanceof LivingEntity mount) {
                bar(graphics, font, 0, y, WidgetId.CONTEXT.baseWidth(), 8, mount.getHealth() / Math.max(1.0F, mount.getMaxHealth()), HEALTH,
                    "MOUNT HP " + compact(mount.getHealth()) + "/" + compact(mount.getMaxHealth()));
            } else if (editor) {
                bar(graphics, font, 0, y, WidgetId.CONTEXT.baseWidth(), 8, 0.86F, HEALTH, "MOUNT HP 26/30");
            }
        }
    }

    /**
     * Three lines are drawn at y 3, 15 and 26: the held item with its durability, its rarity and
     * level with a block count, and the next projectile. The projectile line depends on a bow-like
     * item in either hand, not on the selected slot.
     */
    private static void drawHeldItemDetails(GuiGraphicsExtractor graphics, Font font, LocalPlayer player, boolean editor) {
        ItemStack selected = player.getInventory().getSelectedItem();
        ItemStack weapon = projectileWeapon(player);
        boolean showBlockCount = !selected.isEmpty() && selected.getItem() instanceof BlockItem;
        boolean showArrow = !weapon.isEmpty();

        if (selected.isEmpty() && !showArrow) {
            if (editor) {
                panel(graphics, 0, 0, WidgetId.ITEM_DETAILS.baseWidth(), WidgetId.ITEM_DETAILS.baseHeight());
                graphics.text(font, "Held item, blocks and arrows", 5, 5, MUTED_TEXT, true);
            }
            return;
        }

        panel(graphics, 0, 0, WidgetId.ITEM_DETAILS.baseWidth(), WidgetId.ITEM_DETAILS.baseHeight());
        if (!selected.isEmpty()) {
            graphics.item(selected, 2, 2);
            String itemName = truncate(font, selected.getDisplayName().getString(), 102);
            String durability = selected.isDamageableItem() ? " " + durabilityText(selected) : "";
            graphics.text(font, truncate(font, itemName + durability, 180), 20, 3, TEXT, true);

            ItemStats stats = selected.get(ModDataComponents.ITEM_STATS);
            // The details line is empty for items without the ITEM_STATS component. The separator
            // is only added when there is already text before it.
            String details = stats == null ? "" : stats.rarity().toUpperCase(Locale.ROOT) + " LV " + stats.itemLevel();
            if (showBlockCount) {
                details += (details.isBlank() ? "" : "  •  ") + "BLOCKS " + inventoryCount(player, selected.getItem());
            }
            graphics.text(font, truncate(font, details, 180), 20, 15, MUTED_TEXT, true);
        }

        if (showArrow) {
            var projectile = player.getProjectile(weapon);
            // In creative building mode, an empty ammo lookup is replaced by a plain arrow and the
            // count shows as ∞.
            boolean infinite = player.getAbilities().instabuild;
            if (projectile.isEmpty() && infinite) {
                projectile = new ItemStack(Items.ARROW);
            }
            if (!projectile.isEmpty()) {
                int count = inventoryCount(player, projectile.getItem());
                String arrowText = "NEXT " + projectile.getDisplayName().getString() + " x" + (infinite ? "∞" : count);
                graphics.item(projectile, 2, 22);
                graphics.text(font, truncate(font, arrowText, 180), 20, 26, TEXT, true);
            }
        }
    }

    private static void emptyPreview(GuiGraphicsExtractor graphics, Font font, WidgetId id, String label) {
        graphics.fill(0, 0, id.baseWidth(), id.baseHeight(), PANEL_DARK);
        graphics.outline(0, 0, id.baseWidth(), id.baseHeight(), OUTLINE);
        // Centres the text vertically assuming 8-pixel-tall text, and never places it above y 2.
        graphics.centeredText(font, truncate(font, label, id.baseWidth() - 6), id.baseWidth() / 2, Math.max(2, (id.baseHeight() - 8) / 2), TEXT);
    }

    /**
     * The main hand wins when both hands hold a projectile weapon. ItemStack.EMPTY means neither
     * hand does.
     */
    private static ItemStack projectileWeapon(LocalPlayer player) {
        ItemStack mainHand = player.getItemBySlot(EquipmentSlot.MAINHAND);
        if (mainHand.getItem() instanceof ProjectileWeaponItem) {
            return mainHand;
        }
        ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
        return offhand.getItem() instanceof ProjectileWeaponItem ? offhand : ItemStack.EMPTY;
    }

    /**
     * Sums the counts of every container slot holding the same item type. Stacks are not compared
     * beyond their item, so differing components are still counted together.
     */
    private static int inventoryCount(LocalPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL);
        graphics.outline(x, y, width, height, OUTLINE);
    }

    /**
     * Unlike bar(), this draws a scaled label on the left and a scaled number on the right. The
     * number's width is measured at full size and then scaled so it ends 4 pixels from the right
     * edge. For example, 40 pixels of text at 0.8 is 32 wide, so it starts at x + width - 36.
     */
    private static void resourceBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height, float progress, int color, String label, String numericValue) {
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        int filled = Math.round((width - 2) * clamped);
        graphics.fill(x, y, x + width, y + height, BAR_BACKGROUND);
        if (filled > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, color);
        }
        graphics.outline(x, y, width, height, 0xB0000000);
        scaledText(graphics, font, label, x + 4, y + 1, RESOURCE_LABEL_SCALE, MUTED_TEXT);

        int numericWidth = Math.round(font.width(numericValue) * RESOURCE_NUMBER_SCALE);
        scaledText(graphics, font, numericValue, x + width - numericWidth - 4, y, RESOURCE_NUMBER_SCALE, NUMBER_TEXT);
    }

    /**
     * The translation comes before the scale, so x and y are in the caller's units while only the
     * text itself shrinks.
     */
    private static void scaledText(GuiGraphicsExtractor graphics, Font font, String text, float x, float y, float scale, int color) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        graphics.text(font, text, 0, 0, color, true);
        pose.popMatrix();
    }

    /**
     * Same fill and outline as resourceBar, but with one centred label trimmed to the bar width
     * minus 6.
     */
    private static void bar(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height, float progress, int color, String label) {
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        int filled = Math.round((width - 2) * clamped);
        graphics.fill(x, y, x + width, y + height, BAR_BACKGROUND);
        if (filled > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, color);
        }
        graphics.outline(x, y, width, height, 0xB0000000);
        graphics.centeredText(font, truncate(font, label, width - 6), x + width / 2, y + Math.max(0, (height - 8) / 2), TEXT);
    }

    private static String durabilityText(ItemStack stack) {
        // Called in this file only for damageable stacks, after isDamageableItem is checked.
        int remaining = Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
        return remaining + "/" + stack.getMaxDamage();
    }

    /**
     * Values within 0.05 of a whole number print as integers, so 19.97 gives "20" while 19.5 gives
     * "19.5". Locale.ROOT fixes the decimal separator as a dot.
     */
    private static String compact(float value) {
        if (Math.abs(value - Math.round(value)) < 0.05F) {
            return Integer.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Converts a fraction to a rounded percentage; for example, 0.125 gives 12.5, which rounds to
     * "13%".
     */
    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * Converts ticks at 20 per second. For example, 1830 ticks is 91 seconds, shown as "1:31", and
     * 72000 ticks shows "1:00:00". Negative input clamps to "0:00".
     */
    private static String duration(int ticks) {
        int seconds = Math.max(0, ticks / 20);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainingSeconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, remainingSeconds);
    }

    /**
     * Numerals are only spelled out for 2 through 10; any other value, including 1, falls back to
     * plain digits.
     */
    private static String roman(int value) {
        return switch (value) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> Integer.toString(value);
        };
    }

    /**
     * A null text becomes an empty string, and text that already fits is returned unchanged.
     * Otherwise characters are dropped from the end one at a time until the prefix fits in
     * maxWidth minus the ellipsis width. If nothing fits, only "..." is returned.
     */
    private static String truncate(Font font, String text, int maxWidth) {
        if (text == null || font.width(text) <= maxWidth) {
            return text == null ? "" : text;
        }
        String ellipsis = "...";
        int available = Math.max(0, maxWidth - font.width(ellipsis));
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end)) > available) {
            end--;
        }
        return text.substring(0, end) + ellipsis;
    }

    /**
     * Java's % keeps the sign of the dividend, so -90 stays -90 and is then shifted to 270, while
     * 720 becomes 0. The result lies in [0, 360).
     */
    private static float normalizeDegrees(float degrees) {
        float normalized = degrees % 360.0F;
        return normalized < 0.0F ? normalized + 360.0F : normalized;
    }

    private record SlotLine(String label, EquipmentSlot slot) {
    }
}
