// Stand-in for Minecraft's AbstractSliderButton (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    // A click sets the value from where it lands along the slider.
    @Override
    public void onClick(double mouseX, double mouseY) {
        double previous = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, (mouseX - (this.getX() + 4)) / (this.width - 8)));
        if (previous != this.value) {
            this.applyValue();
        }
        this.updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
