// Stand-in for Brigadier's CommandSyntaxException, written from the mod's calls; not Mojang's code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
