// Stand-in for Brigadier's Suggestion, written from the mod's calls; not Mojang's code.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
