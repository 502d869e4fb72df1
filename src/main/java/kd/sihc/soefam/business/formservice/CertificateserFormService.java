/*
 * Builds the show parameters for the certificate maintenance form and the certificate batch list.
 * It also fills the maintenance form's entry grid from certificate objects and asks the ai cvp
 * service whether an OCR template is licensed. The two getFormShowParameter overloads open the
 * same form modally and differ only in how custom parameters are passed. initEntity depends on the
 * form having been opened with a map custom parameter that holds an iseffective flag.
 */
package kd.sihc.soefam.business.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sihc.soefam.business.application.external.hrmp.HrmpExternalService;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.utils.PermissionUtils;

public class CertificateserFormService implements CertificateConstants {
    private static final Log LOG = LogFactory.getLog(CertificateserFormService.class);

    /**
     * 证件维护子页面 打开
     */
    public BaseShowParameter getFormShowParameter(CloseCallBack closeCallBack,Long selectId,String saveOrConFlag) {
        // Opens modally with the selected record as primary key and passes saveOrConFlag as a
        // custom parameter for the opened form to read.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soefam_certificateser");
        baseShowParameter.setCloseCallBack(closeCallBack);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setPkId(selectId);
        baseShowParameter.setCustomParam("saveOrConFlag",saveOrConFlag);
        return baseShowParameter;
    }

    public BaseShowParameter getFormShowParameter(CloseCallBack closeCallBack,Map<String,Object> paramMap) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soefam_certificateser");
        baseShowParameter.setCloseCallBack(closeCallBack);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The caller's map supplies all custom parameters, and no primary key is set in this
        // variant.
        baseShowParameter.setCustomParams(paramMap);
        return baseShowParameter;
    }

    /**
     * 获取证件列表参数
     */
    public ListShowParameter getCertificateListShowParameter(CloseCallBack closeCallBack, String caption, QFilter filter){
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(
                "soefam_certificate_batch", true);
        listShowParameter.setCloseCallBack(closeCallBack);
        listShowParameter.setCaption(caption);
        // 列表初始过滤用户有权限的组织
        QFilter userOrgFilter = PermissionUtils.getUserHasPermOrgs("soefam_certificate", "org");
        // The given filter is narrowed in place and must not be null. The organisation permission
        // filter is ANDed only when one is returned, while the data rule filter is always ANDed.
        if (userOrgFilter != null) {
            filter.and(userOrgFilter);
        }
        QFilter dataRuleQFilter = HrmpExternalService.getDataRule("soefam_certificate");
        filter.and(dataRuleQFilter);
        listShowParameter.getListFilterParameter().setFilter(filter);
        // The list is created for soefam_certificate_batch and then shown through
        // soefam_listf7_noselected, keeping the filter set above.
        listShowParameter.setFormId("soefam_listf7_noselected");
        return listShowParameter;
    }

    /**
     * 初始化数据
     */
    public void initEntity(IFormView view , List<DynamicObject> dynamicObjects){
        // Both the map parameter and its iseffective entry are required here, because the flag is
        // unboxed directly in the if below.
        Map<String, Object> map = (Map)view.getFormShowParameter().getCustomParam("map");
        Boolean isEffective = (Boolean)map.get("iseffective");
        if(isEffective){
            // When iseffective is true, null entries and certificates whose effectivestatus is not
            // 1 are dropped before the grid is filled.
            dynamicObjects = dynamicObjects.stream().filter(dynamicObject -> {
                return (dynamicObject != null && "1".equals(dynamicObject.get("effectivestatus")));
            }).collect(Collectors.toList());
        }
        // Existing rows are cleared first, so each call replaces the grid rather than appending to
        // it, and an empty list leaves it empty.
        view.getModel().deleteEntryData("entryentity");
        if(!ObjectUtils.isEmpty(dynamicObjects)){
            // Rows are created in one batch, and num tracks the row index so that row n receives
            // the values of the nth object.
            view.getModel().batchCreateNewEntryRow("entryentity",dynamicObjects.size());
            int num=0;
            for (DynamicObject dynamicObject:dynamicObjects) {
                long fid = dynamicObject.getLong("id");
                view.getModel().setValue("fid",fid,num);
                view.getModel().setValue("certnumber",dynamicObject.getString("certnumber"),num);
                view.getModel().setValue("signorg",dynamicObject.getString("signorg"),num);
                view.getModel().setValue("signdate",dynamicObject.getDate("signdate"),num);
                view.getModel().setValue("pervaldate",dynamicObject.getDate("pervaldate"),num);
                view.getModel().setValue("remarks",dynamicObject.getString("remarks"),num);
                view.getModel().setValue("effectivestatus",dynamicObject.getString("effectivestatus"),num);
                // concerttype comes from the nested certificate object, which must be present. Its
                // id is stored, or null when no type is set.
                view.getModel().setValue("concerttype",dynamicObject.getDynamicObject("certificate").getDynamicObject("concerttype") == null?null:dynamicObject.getDynamicObject("certificate").getDynamicObject("concerttype").get("id"),num);
                num++;
            }
        }
    }

    /**
     * OCR证件管理 校验是否有授权
     *
     * @param tempNumber 模板号码
     * @return 是否有权限
     */
    public Boolean getOCRLicense(String tempNumber) {
        // Any exception from the remote call is logged and the method returns false, so callers
        // treat an error as not licensed.
        try {
            String[] groupNumbers = {"AI_CVP_EXT"};
            String[] tempNumbers = {tempNumber};
            // One template number is checked within the AI_CVP_EXT group, and the returned value
            // is cast to Boolean.
            return (Boolean) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "checkCVPLicense8", new Object[]{groupNumbers, tempNumbers});
        } catch (Exception e) {
            LOG.error("CertificateserFormService.getOCRLicense error ", e);
        }
        return false;
    }





}
