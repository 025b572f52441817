package app.res.ids;

public final class ResourceIds {
    /**
     * Assigned in the static block below, so these are not constant expressions and cannot serve
     * as switch case labels.
     */
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = R.id.signInButton;
        secondId = R.id.sign_out_and_disconnect;
    }
}
