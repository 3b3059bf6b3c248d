package co.ixnorio.model;

/**
 * A site of the backend; the sign-up screens offer the last loaded list.
 */
public class Site {
    /**
     * Spinner positions index this array, so it must not change while a sign-up screen shows it.
     */
    public static Site[] all;

    public int id;
    public String title;

    public Site(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
