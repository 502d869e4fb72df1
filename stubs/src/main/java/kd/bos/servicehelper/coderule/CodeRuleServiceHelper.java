/*
 * Stand-in of the host platform's coding rules: one number sequence per form.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    public static synchronized String getNumber(String formId) {
        int next = SEQUENCES.merge(formId, 1, Integer::sum);
        return formId.toUpperCase() + String.format("%06d", next);
    }
}
