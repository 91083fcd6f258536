package com.veldetro.utility;

/**
 * Each constant holds the R.anim id of the same name.
 */
public final class TransitionAnimations {
    public static final int enter_from_right = R.anim.enter_from_right;
    public static final int exit_to_left = R.anim.exit_to_left;
    public static final int enter_from_left = R.anim.enter_from_left;
    public static final int exit_to_right = R.anim.exit_to_right;
}
