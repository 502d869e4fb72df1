/*
 * Stand-in of the host platform: normalises a stored file's path to "/a/b" form.
 */
package kd.bos.web.actions.utils;

public class FilePathUtil {

    public static String dealPath(String path, String category) {
        return ("/" + path).replace('\\', '/').replaceAll("/{2,}", "/");
    }
}
