/*
 * String constants for the task type a self ad can carry.
 */
package app.ads;

/**
 * Task types of self ads (SelfAdData.tasktype).
 */
public final class TaskType {
    public static final String INSTALL = "install";
    public static final String FOLLOW = "follow";
}
