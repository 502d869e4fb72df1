/*
 * Stand-in of the host platform: calls a service of another deployed app. No other app is deployed with
 * this stand-in, so every call fails.
 */
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        throw new IllegalStateException("app " + cloudId + "." + appId + " is not deployed: cannot call "
                + serviceName + "." + methodName);
    }
}
