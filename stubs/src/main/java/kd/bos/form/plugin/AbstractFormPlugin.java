/*
 * Stand-in of the host platform: the base of the form plugins that the platform loads and calls back.
 */
package kd.bos.form.plugin;

public abstract class AbstractFormPlugin {
}
