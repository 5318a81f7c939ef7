package com.garsalin.revolt;

/**
 * Config Class for the Revolt
 */
public final class RvConfig
{
    /**
     * Intent action for displaying a received message.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.garsalin.revolt.DISPLAY_MESSAGE";

}
