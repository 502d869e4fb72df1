/*
 * Stand-in of the host platform: a user clicked a hyperlink in a list; a plugin may cancel it.
 */
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
