/*
 * Stand-in of the host platform: a logger over java.util.logging that fills each "{}" with the next
 * argument.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        logger.info(() -> {
            StringBuilder text = new StringBuilder(format);
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    break;
                }
                text.replace(at, at + 2, String.valueOf(arg));
            }
            return text.toString();
        });
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
