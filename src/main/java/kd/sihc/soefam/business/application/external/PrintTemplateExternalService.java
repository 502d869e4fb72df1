package kd.sihc.soefam.business.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: reads the answers of the HR employee-info service.
 */
public class PrintTemplateExternalService {

    /**
     * The rows of one info set, such as hrpi_percontact, keyed by person id; a person without rows is left
     * out.
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, List<Map<String, Object>>> getTargetResult(Map<String, Map<String, Object>> employeeInfo, String infoSet) {
        Map<Long, List<Map<String, Object>>> targetResult = new HashMap<>(16);
        employeeInfo.forEach((personId, infoSets) -> {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) infoSets.get(infoSet);
            if (rows != null && !rows.isEmpty()) {
                targetResult.put(Long.valueOf(personId), rows);
            }
        });
        return targetResult;
    }
}
