/*
 * A stateless do-nothing Command, shared through one instance because the constructor is private.
 */
package com.talrimex.mbedriftsnett.adapter.support;

/**
 * This command does nothing
 */
public class NoopCommand implements Command {

    public static final NoopCommand INSTANCE = new NoopCommand();

    private NoopCommand() {
    }

    public void execute() {}
}
