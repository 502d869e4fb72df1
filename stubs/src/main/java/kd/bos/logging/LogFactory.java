/*
 * Stand-in of the host platform: hands out loggers over java.util.logging.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
