package co.ixnorio;

/**
 * A screen that takes the back press before the activity; true when it used it.
 */
public interface BackPressHandler {
    /**
     * Return false to leave the back press to the activity.
     */
    boolean onBackPress();
}
