/*
 * Wraps calls to the certificate application service for one fixed application id, checking either
 * the allowed count for a form key or the entitlement of the people involved. Each check logs the
 * response. The view-based variants also open a prompt form built from the response when the call
 * failed or its result is the WARNING or EXCEED prompt type. checkLicenseNum returns the raw
 * response and leaves any prompt to its caller.
 */
package kd.sihc.soefam.business.domain.license;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * @Description HR接口 数量和范围校验助手类
 */
public class LicenseService {

    private static final SIHCCertApplicationServiceImpl CERT_APPLICATION_SERVICE = new SIHCCertApplicationServiceImpl();

    /**
     * Fixed application id sent with every verification call in this class.
     */
    private static final String BIZ_APP_ID = "3IJ2R/+5/Q2+";

    private static final Log LOG = LogFactory.getLog(LicenseService.class);

    /**
     * 检查数量是否超限
     *
     * @param formView 表单视图
     * @param formKey  权限类型
     * @return true 超限 false 没有超限
     */
    public boolean isOverLicenseNum(IFormView formView, String formKey) {
        CertResDTO<String> responseDto = CERT_APPLICATION_SERVICE.verifyCertCount(BIZ_APP_ID, formKey);
        LOG.info("LicenseService#checkLicenseNum responseDto : {}", responseDto);
        // A failed response shows the prompt and reports over limit. A successful response whose
        // result is WARNING or EXCEED still shows the prompt but returns false, so the caller
        // carries on.
        if (!responseDto.getSuccess()) {
            FormShowParameter formShowParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(
                    responseDto, null);
            formView.showForm(formShowParameter);
            return true;
        } else if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(responseDto.getResult()) || HRCertPromptInfoTypeEnum.EXCEED.getName().equals(responseDto.getResult())) {
            FormShowParameter formShowParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(responseDto, null);
            formView.showForm(formShowParameter);
        }
        //没有超限
        return false;
    }

    /**
     * 检查数量是否超限
     *
     * @param formKey 权限类型
     */
    public CertResDTO<String> checkLicenseNum(String formKey) {
        CertResDTO<String> responseDto = CERT_APPLICATION_SERVICE.verifyCertCount(BIZ_APP_ID, formKey);
        LOG.info("LicenseService#checkLicenseNum responseDto : {}", responseDto);
        return responseDto;
    }


    /**
     * 检查安全等保认证
     *
     * @param formView     表单视图
     * @param personIdList 人员id集合
     * @param formKey      权限类型
     * @param operateName  操作类型
     * @return true 通过 false 不通过
     */
    public boolean isValidateSecurity(IFormView formView, List<Long> personIdList, String formKey, String operateName) {
        //干部信息
        DynamicObject[] effectCadres = CadreInfoConsumerHelper.getCadreByPersonIdsEffect(personIdList);
        // If none of the given people has an effective cadre record, nothing is sent for
        // verification and the check passes.
        if (effectCadres.length == 0) {
            LOG.info("LicenseService.isValidateSecurity no effect cadres personIdList : {}", personIdList);
            return true;
        }

        // Verification uses each cadre's person index id, with duplicates removed, rather than the
        // person ids passed in.
        List<Long> pidList = Arrays.stream(effectCadres).map(dy -> dy.getLong("person.personindexid")).distinct().collect(Collectors.toList());
        CertResDTO<String> responseDto = CERT_APPLICATION_SERVICE.verifyCertByPid(BIZ_APP_ID, formKey, pidList, operateName);
        LOG.info("LicenseService.isValidateSecurity responseDto : {} pidList : {}", responseDto, pidList);
        // On failure the prompt opens on this view and the form action is sent to the parent view.
        // On a WARNING or EXCEED result the prompt opens on the parent view instead, and the
        // method still returns true.
        if (!responseDto.getSuccess()) {
            FormShowParameter formShowParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(responseDto, operateName);
            formView.showForm(formShowParameter);
            formView.sendFormAction(formView.getParentView());
            return false;
        } else if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(responseDto.getResult()) || HRCertPromptInfoTypeEnum.EXCEED.getName().equals(responseDto.getResult())) {
            FormShowParameter formShowParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(responseDto, operateName);
            formView.getParentView().showForm(formShowParameter);
            formView.sendFormAction(formView.getParentView());
        }
        //通过
        return true;
    }



}
