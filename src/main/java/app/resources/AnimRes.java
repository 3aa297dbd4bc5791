package app.resources;

/**
 * Animation resource ids, each read from the generated R when the class loads.
 */
public abstract class AnimRes {

    public static int anim_enter = R.anim.anim_enter;
    public static int anim_exit = R.anim.anim_exit;
    public static int bottomIn = R.anim.bottom_in;
    public static int bottomOut = R.anim.bottom_out;
    public static int centerIn = R.anim.center_in;
    public static int centerOut = R.anim.center_out;
    public static int enter_anim = R.anim.enter_anim;
    public static int exit_anim = R.anim.exit_anim;
    public static int hintIn = R.anim.hint_in;
    public static int hintOut = R.anim.hint_out;
    public static int topIn = R.anim.top_in;
    public static int topOut = R.anim.top_out;
}
