/*
 * Copies two R.id values into static final fields, once, when the class initializes.
 */
package app.res.ids;

public final class ResourceIds {
    public static final int signInButtonId;
    public static final int signOutAndDisconnectId;

    static {
        signInButtonId = R.id.signInButton;
        signOutAndDisconnectId = R.id.sign_out_and_disconnect;
    }
}
