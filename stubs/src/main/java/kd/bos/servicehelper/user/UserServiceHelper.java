/*
 * Stand-in of the host platform's sign-in: the user that the host has signed in.
 */
package kd.bos.servicehelper.user;

public class UserServiceHelper {

    private static long currentUserId;

    public static long getCurrentUserId() {
        return currentUserId;
    }

    public static void signIn(long userId) {
        currentUserId = userId;
    }
}
