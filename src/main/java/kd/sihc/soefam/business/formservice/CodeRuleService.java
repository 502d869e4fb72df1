package kd.sihc.soefam.business.formservice;

import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * Description: bill numbers from the coding rule of a form.
 */
public class CodeRuleService {

    public static String generateNumber(String formId) {
        return CodeRuleServiceHelper.getNumber(formId);
    }
}
