/*
 * Stand-in of the host platform: its string helpers, which are those of commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
