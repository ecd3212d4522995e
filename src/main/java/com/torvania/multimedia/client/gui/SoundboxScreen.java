/*
 * Client screen for a soundbox block, with an Enabled toggle, a volume slider and the block's link
 * status drawn over a hand-filled panel. Both widgets update the screen's enabled and volume
 * fields. On every change they send both values, with the menu's block position, to the server in
 * one SoundboxConfigPayload. The starting values come from the menu once, in the constructor. When
 * init runs again, for example on resize, the widgets are rebuilt from these fields, so the
 * player's changes are kept.
 */
package com.torvania.multimedia.client.gui;

import com.torvania.multimedia.network.SoundboxConfigPayload;
import com.torvania.multimedia.world.SoundboxMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class SoundboxScreen extends AbstractContainerScreen<SoundboxMenu> {
    private static final int PAD = 12;
    private static final int ENABLED_Y = 28;
    private static final int VOLUME_Y = 64;
    private static final int LINK_Y = 100;

    private Button enabledButton;

    private boolean enabled;
    private float volume;

    public SoundboxScreen(SoundboxMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        this.titleLabelX = 0;
        this.titleLabelY = 0;
        this.inventoryLabelX = 0;
        this.inventoryLabelY = 0;

        this.enabled = menu.enabled();
        // Clamps the menu's volume to 0..1, so a value such as 1.4 starts the slider at 100%
        // rather than past its end.
        this.volume = Math.max(0.0F, Math.min(1.0F, menu.volume()));
    }

    @Override
    protected void init() {
        // The size is set before super.init, which centres the panel by computing leftPos and
        // topPos from imageWidth and imageHeight; setting it afterwards would leave the widgets
        // off-centre.
        this.imageWidth = 220;
        this.imageHeight = 120;
        super.init();

        int x = this.leftPos + PAD;
        // Widgets are inset by PAD on both sides: 220 - 2 * 12 = 196 pixels wide.
        int width = this.imageWidth - PAD * 2;
        // The button starts with an empty message; updateButtons at the end of init gives it its
        // text. A click flips the flag, sends both settings, then relabels the button.
        this.enabledButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                this.enabled = !this.enabled;
                this.sendSettings();
                this.updateButtons();
            })
            .bounds(x, this.topPos + ENABLED_Y + 10, width, 20)
            .tooltip(Tooltip.create(Component.translatable("button.torvania_multimedia.soundbox_toggle")))
            .build());
        // Built from the volume field, not the menu, so a re-init keeps the slider where the
        // player left it.
        this.addRenderableWidget(new VolumeSlider(x, this.topPos + VOLUME_Y + 10, width, 20,
            this.volume));

        this.updateButtons();
    }

    private void updateButtons() {
        // enabledButton is null until init has run.
        if (this.enabledButton != null) {
            this.enabledButton.setMessage(Component.literal((this.enabled ? "[x] " : "[ ] ") + "Enabled"));
        }
    }

    private void sendSettings() {
        // Always sends the full pair, so a slider move also resends the enabled flag, and a toggle
        // resends the volume.
        PacketDistributor.sendToServer(new SoundboxConfigPayload(this.menu.blockPos(), this.enabled, this.volume));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Outer panel first, then a darker inset that starts 22 pixels down, below the title row,
        // and 6 pixels in from the other edges.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth,
            this.topPos + this.imageHeight, 0xF014161B);
        graphics.fill(this.leftPos + 6, this.topPos + 22,
            this.leftPos + this.imageWidth - 6, this.topPos + this.imageHeight - 6, 0xE00B0D12);
    }

    /**
     * Left empty so the container's default title and inventory labels are not drawn; render draws
     * its own text instead.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Text is drawn after super.render so that it lies over the panel and widgets; the tooltip
        // comes last so that it covers everything.
        int x = this.leftPos + PAD;
        graphics.drawString(this.font, this.title, x, this.topPos + 9, 0xFFFFFF, false);
        this.label(graphics, "screen.torvania_multimedia.soundbox_enabled", x, this.topPos + ENABLED_Y);
        this.label(graphics, "screen.torvania_multimedia.soundbox_volume", x, this.topPos + VOLUME_Y);
        this.renderLink(graphics, x, this.topPos + LINK_Y);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.drawString(this.font, Component.translatable(key), x, y, 0x9DB8FF, false);
    }

    private void renderLink(GuiGraphics graphics, int x, int y) {
        BlockPos linked = this.menu.linkedMasterPos();
        // A null linkedMasterPos means no link; otherwise the position is shown in x, y, z form.
        // The unlinked text is drawn in a dimmer grey.
        Component text = linked == null
            ? Component.translatable("screen.torvania_multimedia.soundbox_unlinked")
            : Component.translatable("screen.torvania_multimedia.soundbox_linked", linked.toShortString());
        int color = linked == null ? 0x778399 : 0xAAB8CC;
        // Cuts the text to the 196-pixel inner width, so a long position string does not run past
        // the panel.
        graphics.drawString(this.font, this.font.plainSubstrByWidth(text.getString(), this.imageWidth - PAD * 2),
            x, y, color, false);
    }

    /**
     * Slider whose value, kept by AbstractSliderButton as 0..1, mirrors the screen's volume field.
     */
    private final class VolumeSlider extends AbstractSliderButton {
        private VolumeSlider(int x, int y, int width, int height, float initialVolume) {
            super(x, y, width, height, Component.empty(), Math.max(0.0D, Math.min(1.0D, initialVolume)));
            this.setTooltip(Tooltip.create(Component.translatable("screen.torvania_multimedia.soundbox_volume")));
            // The base constructor builds no label from the value, so it is built here; without
            // this the slider shows no text until it is first moved.
            this.updateMessage();
        }

        private float volume() {
            return (float) this.value;
        }

        @Override
        protected void updateMessage() {
            // Whole percent, formatted with Locale.ROOT so the text does not depend on the
            // player's locale: 0.456 shows as 46%.
            this.setMessage(Component.literal(String.format(Locale.ROOT, "%.0f%%", this.value * 100.0D)));
        }

        @Override
        protected void applyValue() {
            // The base class calls this each time the value changes, so dragging sends one payload
            // per change.
            SoundboxScreen.this.volume = this.volume();
            SoundboxScreen.this.sendSettings();
        }
    }
}
