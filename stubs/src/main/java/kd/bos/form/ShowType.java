/*
 * Stand-in of the host platform: where a form is shown.
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage,
    InContainer
}
