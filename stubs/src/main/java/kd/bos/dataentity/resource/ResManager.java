/*
 * Stand-in of the host platform: the text resources. No translations are deployed, so the default text
 * is given back.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
