/*
 * Static helpers that form and list plugins call for the foreign-affairs application bills (apply
 * form types A, B and C), sharing one set of query services. They fill person, organisation,
 * contact and material-template data into an open view, and set which tabs and toolbar items are
 * visible from the workflow flag, bill status and certificate registers. They also mirror
 * attachments between each form and its paired entity. That entity's id is the current one with
 * "_self" added or removed. A save or submit uploads new files to the paired form, a remove
 * deletes the matching copy, and a mark copies the description. Each handler expects the plugin to
 * pass the live IFormView.
 */
package kd.sihc.soefam.business.formservice.faapplication;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.constants.rpc.HRCSRpcConstants;
import kd.sihc.soefam.business.application.external.PrintTemplateExternalService;
import kd.sihc.soefam.business.application.external.attachment.AttachmentQueryServiceHelper;
import kd.sihc.soefam.business.application.external.hrmp.HrmpExternalService;
import kd.sihc.soefam.business.domain.famaterialtpl.FAMaterialTplDomainService;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.OnBusAbroadFormService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.queryservice.NotGACApplyDomainService;
import kd.sihc.soefam.business.queryservice.PROutBApplyDomainService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.CertManageStatusEnum;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;
import kd.sihc.soefam.common.enums.ForAffProcessStatusEnum;

public class FAApplicationService {

    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE =
        ServiceFactory.getService(FaApplyQueryService.class);

    /**
     * Public so other classes can reuse it; isShowInsightTab and isShowSightTab query lend-out and
     * return registers through it by bill id.
     */
    public static final CertificateQueryService CERTIFICATE_QUERY_SERVICE =
        ServiceFactory.getService(CertificateQueryService.class);

    /**
     * Built once at class load and used by personInfoAssignment to find the filing-person record
     * for an employee's person id.
     */
    private static final FilPersonMgDomainService FILPERSONMG_DOMAIN_SERVICE =
        FilPersonMgDomainService.init();

    /**
     * Keys and values are the same two management-status keys; only containsKey is ever called, so
     * the map works as a set for isShowSightTab.
     */
    private static final Map<String, String> CERT_LEND_OUT_MAP = Maps.newHashMapWithExpectedSize(4);

    static {
        CERT_LEND_OUT_MAP.put(CertManageStatusEnum.STATUS_TOLENTOUT.getKey(),
            CertManageStatusEnum.STATUS_TOLENTOUT.getKey());
        CERT_LEND_OUT_MAP.put(CertManageStatusEnum.STATUS_TORETURN.getKey(),
            CertManageStatusEnum.STATUS_TORETURN.getKey());
    }

    private static final Log LOGGER = LogFactory.getLog(FAApplicationService.class);

    /**
     * Builds a read-only show parameter in a new main tab, choosing the form from the stored
     * bill's applyformtype: A opens soefam_notgacapply, B soefam_proutbapply and C
     * soefam_onbusabroad. Any other value leaves the form id unset. The bill is read from the
     * store, so billId must refer to a saved bill.
     */
    public static BillShowParameter getBillShowParameter(Long billId){
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(billId);
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillById(billId);
        String applyFormType = faBill.getString("applyformtype");
        if ("A".equals(applyFormType)){
            showParameter.setFormId("soefam_notgacapply");
        } else if ("B".equals(applyFormType)){
            showParameter.setFormId("soefam_proutbapply");
        } else if ("C".equals(applyFormType)){
            showParameter.setFormId("soefam_onbusabroad");
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        return showParameter;
    }

    /**
     * Fills the bill's person-related fields from a selected employee record. The person comes
     * from the record itself. Organisation, company and position come from the employee-org
     * relation looked up by the record's id. The filing-person record is then found by that
     * relation's person id.
     */
    public static void personInfoAssignment(DynamicObject depemp, IFormView view){
        DynamicObject person = depemp.getDynamicObject("person");
        view.getModel().setValue("person", person.getLong("id"));
        Map<String, Object> empposorgrel = HrmpExternalService.getEmpOrgrel(depemp.getLong("id"));
        Long personId = (Long)empposorgrel.get("person_id");
        DynamicObject filPerson = FILPERSONMG_DOMAIN_SERVICE.getFilPersonByPerson(personId);
        if(filPerson != null){
            view.getModel().setValue("filpermanage", filPerson.getLong("id"));
            // The "vis" fields belong to the entry's first row (index 0), so each header value is
            // copied into row 0 as well.
            view.getModel().setValue("visfilpermanage", filPerson.getLong("id"), 0);
            view.getModel().setValue("recpersontype", filPerson.getLong("recpersontype.id"));
            view.getModel().setValue("visrecpersontype",filPerson.getLong("recpersontype.id"), 0);
        }else{
            // With no filing record, both the header and row-0 copies are cleared, so values left
            // from a previously chosen person are not kept.
            view.getModel().setValue("filpermanage", null);
            view.getModel().setValue("visfilpermanage", null, 0);
            view.getModel().setValue("recpersontype",null);
            view.getModel().setValue("visrecpersontype", null, 0);
        }
        view.getModel().setValue("visperson", person.getLong("id"), 0);
        view.getModel().setValue("visdepemp", depemp.getLong("id"), 0);

        Long adminOrgId = (Long)empposorgrel.get("adminorg_id");
        view.getModel().setValue("adminorg", adminOrgId);
        // The same admin org id is written to both adminorg and admorg.
        view.getModel().setValue("admorg", adminOrgId);
        Long companyId = (Long)empposorgrel.get("company_id");
        view.getModel().setValue("company", companyId);
        Long positionId = (Long)empposorgrel.get("position_id");
        view.getModel().setValue("position", positionId);
    }

    /**
     * Sets recipient to the person's name. Telephone is set only when a contact record exists;
     * otherwise it keeps its current value.
     */
    public static void setContactInfo(IFormView view,DynamicObject person){
        view.getModel().setValue("recipient",person.getString("name"));
        List<Map<String, Object>> contactInfoList = getContactInfoMap(Collections.singletonList(person.getString("id")));
        if (contactInfoList==null || contactInfoList.size()==0){
            return;
        }
        Map<String, Object> map = contactInfoList.get(0);
        view.getModel().setValue("telephone",map.get("phone"));
    }

    /**
     * Queries employee info by person id with search type "003" and pulls the hrpi_percontact
     * results, which come keyed by person id. Only the list for the first id in perIdList is
     * returned, so callers pass a single id. The result is null when that person has no contact
     * data.
     */
    public static List<Map<String, Object>> getContactInfoMap(List<String> perIdList) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("searchType", Lists.newArrayList("003"));
        param.put("identifyIdType", "PERID");
        param.put("identifyId", perIdList);
        Map<String, Map<String, Object>> employeeInfo = HrmpExternalService.queryEmployeeInfo(param);
        // 联系方式
        Map<Long, List<Map<String, Object>>> perContact =
                PrintTemplateExternalService.getTargetResult(employeeInfo, "hrpi_percontact");
        // The key is a Long, so the string id is parsed; a non-numeric id throws
        // NumberFormatException here.
        return perContact.get(Long.parseLong(perIdList.get(0)));
    }

    /**
     * Copies name and number directly, then gender and birthday from the HR base-info service.
     * Birthday is parsed with the pattern yyyy-MM-dd. Political status and native place come from
     * the first hrpi_perregion record, if any. Fields whose source data is missing keep their old
     * values.
     */
    public static void personBaseInfoAssignment(IFormView view,DynamicObject person){
        view.getModel().setValue("name", person.getString("name"));
        view.getModel().setValue("number", person.getString("number"));
        Map<String, Object> personBaseInfo = HrmpExternalService.getPersonBaseInfo(person.getLong("id"));
        if(personBaseInfo != null){
            Long genderId = (Long)personBaseInfo.get("gender_id");
            view.getModel().setValue("gender", genderId);
            Object birthdayObject = personBaseInfo.get("birthday");
            if(birthdayObject != null){
                Date birthday = DateUtils.parseDateTime(birthdayObject.toString(),"yyyy-MM-dd");
                view.getModel().setValue("birthday", birthday);
            }
        }
        List<Map<String, Object>> personInfo = HrmpExternalService.listPersonAttachs(person.getLong("id"), "hrpi_perregion");
        if(personInfo.size() != 0){
            Long politicalStatusId = (Long)personInfo.get(0).get("politicalstatus_id");
            view.getModel().setValue("politicalstatus", politicalStatusId);
            String nativePlace = (String) personInfo.get(0).get("nativeplace");
            view.getModel().setValue("nativeplace", nativePlace);
        }

    }

    /**
     * Rebuilds the material entry for the desktop form: clears it first, then adds one row per
     * material template matching the bill's org and the given type. Each row's download cell shows
     * the name of the template's first attachment. Without an org the entry stays empty and
     * visibility is not changed.
     */
    public static void faMaterialAssignment(IFormView view, String assApply){
        DynamicObjectCollection faMaterialEntity = view.getModel().getEntryEntity("famaterialentity");
        if (faMaterialEntity.size() > 0){
            view.getModel().deleteEntryData("famaterialentity");
        }
        if(view.getModel().getValue("org") == null){
            return;
        }
        List<DynamicObject> fAMaterialTpls = FAMaterialTplDomainService.getFAMaterialTplByOrgAndType(((DynamicObject) view.getModel().getValue("org")).getLong("id"), assApply);
        // The flex panel holding the entry is hidden when no template applies and shown otherwise.
        if(fAMaterialTpls.size() == 0){
            view.setVisible(Boolean.FALSE, "famaterialentityflex");
        }else{
            view.setVisible(Boolean.TRUE, "famaterialentityflex");
            for (DynamicObject fAMaterialTpl : fAMaterialTpls) {
                int newEntryRow = view.getModel().createNewEntryRow("famaterialentity");
                view.getModel().setValue("famaterialtpl", fAMaterialTpl.getLong("id"), newEntryRow);
                List<Map<String, Object>> materialAttachments =
                        AttachmentServiceHelper.getAttachments("soefam_famaterialtpl", fAMaterialTpl.getLong("id"), "materialattachment");
                if(materialAttachments.size() != 0){
                    Map<String, Object> materialAttachment = materialAttachments.get(0);
                    String attachmentName = (String) materialAttachment.get("name");
                    // Only the file name is stored; downFAMaterial looks the attachment up again
                    // by template id when the cell is clicked.
                    view.getModel().setValue("materialdownload", attachmentName,newEntryRow);
                }
            }
        }
    }

    /**
     * Mobile variant: adds one row per template without clearing existing rows and without filling
     * download names. The panel is hidden when none of the templates has ismustupload "1", even if
     * rows were added. For example, two templates flagged "0" and "0" give two rows and a hidden
     * panel.
     */
    public static void faMaterialAssignmentMob(IFormView view, String assApply){
        if(view.getModel().getValue("org") == null){
            return;
        }
        List<DynamicObject> fAMaterialTpls = FAMaterialTplDomainService.getFAMaterialTplByOrgAndType(((DynamicObject) view.getModel().getValue("org")).getLong("id"), assApply);
        if(fAMaterialTpls.size() > 0){
            for (DynamicObject fAMaterialTpl : fAMaterialTpls) {
                int newEntryRow = view.getModel().createNewEntryRow("famaterialentity");
                view.getModel().setValue("famaterialtpl", fAMaterialTpl.getLong("id"), newEntryRow);
            }
        }
        List<DynamicObject> mustUploadFAMaterialTpls = fAMaterialTpls.
            stream().filter(fAMaterialTpl -> "1".equals(fAMaterialTpl.getString("ismustupload"))).collect(Collectors.toList());
        if(mustUploadFAMaterialTpls.size() == 0){
            view.setVisible(Boolean.FALSE, "famaterialentityflex");
        }
    }

    /**
     * Refills download names for rows already in the material entry, for instance after reopening
     * a saved bill. The loop index is both the entry row read and the row written, so names stay
     * aligned with their templates. Rows whose template has no attachment keep their current
     * value.
     */
    public static void faMaterialDownload(IFormView view){
        DynamicObjectCollection faMaterialEntity = view.getModel().getEntryEntity("famaterialentity");
        if(faMaterialEntity.size() == 0){
            view.setVisible(Boolean.FALSE, "famaterialentityflex");
        }else{
            view.setVisible(Boolean.TRUE, "famaterialentityflex");
            for (int index = 0; index < faMaterialEntity.size(); index++) {
                List<Map<String, Object>> materialAttachments = AttachmentServiceHelper.getAttachments("soefam_famaterialtpl", faMaterialEntity.get(index).getLong("famaterialtpl.id"),
                    "materialattachment");
                if(materialAttachments.size() != 0){
                    Map<String, Object> materialAttachment = materialAttachments.get(0);
                    String attachmentName = (String) materialAttachment.get("name");
                    view.getModel().setValue("materialdownload",attachmentName,index);
                }
            }
        }
    }


    /**
     * Approval tab and flowchart button show when the bill has a workflow, which also hides the
     * submit-and-take-effect button. Without a workflow that button is shown only for bill status
     * A. The insight tab needs a filing person, status C and at least one relevant certificate
     * register. The container otherflex shows if either tab does.
     */
    public static void setTabVisible(IFormView view){
        boolean isApprovalTabVisible = false;
        boolean isInsightTabVisible = false;
        String billStatus = (String)view.getModel().getValue("billstatus");
        Boolean isExistsWorkFlow = (Boolean)view.getModel().getValue("isexistsworkflow");

        if(isExistsWorkFlow){
            isApprovalTabVisible = true;
            view.setVisible(Boolean.FALSE, "bar_submiteffect");
        }else if("A".equals(billStatus)){
            view.setVisible(Boolean.TRUE,"bar_submiteffect");
        }
        view.setVisible(isExistsWorkFlow, "bar_viewflowchart");

        Object filPerManage = view.getModel().getValue("filpermanage");
        if(filPerManage != null && "C".equals(billStatus)){
            isInsightTabVisible =  true;
            boolean isShowInsightTab = isShowInsightTab((Long)view.getModel().getValue("id"));
            if(!isShowInsightTab){
                isInsightTabVisible = false;
            }
        }
        view.setVisible(isApprovalTabVisible,"approvaltab");
        view.setVisible(isInsightTabVisible,"insighttab");
        view.setVisible((isApprovalTabVisible || isInsightTabVisible),"otherflex");

        // When only the insight tab is visible, it is made active, because the container would
        // otherwise open on the hidden approval tab.
        if(!isApprovalTabVisible && isInsightTabVisible){
            Tab tab = view.getControl("tabap");
            tab.activeTab("insighttab");
        }

        // A businessKey custom parameter is present when the form is opened with one; the whole
        // tab container and the instructions button are then hidden regardless of the checks
        // above.
        String bizKey = (String)view.getFormShowParameter().getCustomParam("businessKey");
        if(bizKey != null){
            view.setVisible(Boolean.FALSE, "otherflex","viewinstruction");
        }
    }

    /**
     * True when the bill has any lend-out register, or any return register not in state "2", that
     * is either not in register state "0" or whose certificate status is stock-in, to-lend-out or
     * to-return. For example, a single return register in state "0" whose certificate is to-return
     * counts, so the insight tab is shown.
     */
    public static boolean isShowInsightTab(Long billId){
        List<String> manageStatusList = new ArrayList<>(10);
        manageStatusList.add(CertStockStatusEnum.STATUS_IN.getKey());
        manageStatusList.add(CertManageStatusEnum.STATUS_TOLENTOUT.getKey());
        manageStatusList.add(CertManageStatusEnum.STATUS_TORETURN.getKey());

        DynamicObject[] certLentOutRegs = CERTIFICATE_QUERY_SERVICE.queryLentOutRegByFaIds(billId);
        List<DynamicObject> certLentOutRegList = Arrays.stream(certLentOutRegs).filter(certLentOutReg -> (!"0".equals(certLentOutReg.getString("registerstate")) ||
            manageStatusList.contains(certLentOutReg.getString("certificate.managestatus")))).collect(Collectors.toList());

        DynamicObject[] certReturnRegs = CERTIFICATE_QUERY_SERVICE.queryReturnRegByFaIds(billId);
        List<DynamicObject> certReturnRegList = Arrays.stream(certReturnRegs).filter(certReturnReg -> !certReturnReg.getString("registerstate").equals("2"))
            .filter(certReturnReg -> (!"0".equals(certReturnReg.getString("registerstate")) ||
                manageStatusList.contains(certReturnReg.getString("certificate.managestatus")))).collect(Collectors.toList());

        return certLentOutRegList.size() != 0 || certReturnRegList.size() != 0;
    }

    /**
     * Same visibility rules as setTabVisible for the multi-person on-business form. The insight
     * tab here needs any person row with a filing record, status C and isShowSightTab. When shown,
     * the tab's layout is built and loaded immediately instead of waiting for a tab click.
     */
    public static void setOnBusTabVisible(IFormView view){
        boolean isApprovalTabVisible = false;
        boolean isInsightTabVisible = false;
        String billStatus = (String)view.getModel().getValue("billstatus");
        Boolean isExistsWorkFlow = (Boolean)view.getModel().getValue("isexistsworkflow");

        if(isExistsWorkFlow){
            isApprovalTabVisible = true;
            view.setVisible(Boolean.FALSE, "bar_submiteffect");
        }else if("A".equals(billStatus)){
            view.setVisible(Boolean.TRUE,"bar_submiteffect");
        }
        view.setVisible(isExistsWorkFlow, "bar_viewflowchart");

        DynamicObjectCollection visPersonEntity = view.getModel().getDataEntity().getDynamicObjectCollection("vispersonentity");
        boolean hasFilPerManage = false;
        // The loop does not stop at the first match; one row with a filing person is enough to set
        // the flag.
        for (DynamicObject visPerson : visPersonEntity) {
            if (visPerson.getDynamicObject("visfilpermanage") != null) {
                hasFilPerManage = true;
            }
        }
        if (hasFilPerManage && ("C".equals(billStatus))){
            isInsightTabVisible = true;
            Object billId = view.getModel().getDataEntity().get("id");
            boolean showSightTab = FAApplicationService.isShowSightTab(Long.parseLong(billId.toString()));
            if (!showSightTab){
                isInsightTabVisible = false;
            }
        }
        view.setVisible(isApprovalTabVisible,"approvaltab");
        view.setVisible(isInsightTabVisible,"insighttab");
        view.setVisible((isApprovalTabVisible || isInsightTabVisible),"otherflex");

        if (isInsightTabVisible) {
            Object billId = view.getModel().getDataEntity().get("id");
            OnBusAbroadFormService onBusAbroadFormService = new OnBusAbroadFormService();
            FormShowParameter formShowParameter = onBusAbroadFormService.buildOnBusLayout("insighttab", Long.parseLong(billId.toString()));
            view.showForm(formShowParameter);
        }

        String bizKey = (String)view.getFormShowParameter().getCustomParam("businessKey");
        if(bizKey != null){
            view.setVisible(Boolean.FALSE, "otherflex","viewinstruction");
        }
    }

    /**
     * True when any lend-out register is not in state "0" or its certificate is to-lend-out or
     * to-return. A return register in state "0" or "1" also counts. Unlike isShowInsightTab,
     * return registers are judged by state alone, and the stock-in status is not considered.
     */
    public static boolean isShowSightTab(Long billId) {
        boolean isShowSightTab = false;

        //领用登记、归还登记列表数据
        DynamicObject[] lendOutObjList = CERTIFICATE_QUERY_SERVICE.queryLentOutRegByFaIds(billId);
        for (DynamicObject certLendOutReg : lendOutObjList) {
            String registerState = certLendOutReg.getString("registerstate");
            if (!"0".equals(registerState) || CERT_LEND_OUT_MAP.containsKey(certLendOutReg.getString("certificate.managestatus"))) {
                isShowSightTab = true;
            }
        }

        DynamicObject[] returnRegList = CERTIFICATE_QUERY_SERVICE.queryReturnRegByFaIds(billId);
        for (DynamicObject certReturnReg : returnRegList) {
            String registerState = certReturnReg.getString("registerstate");
            if ("0".equals(registerState) || "1".equals(registerState)) {
                isShowSightTab = true;
            }
        }
        return isShowSightTab;
    }

    /**
     * Handles a click on the material entry. Only the materialdownload column acts, and the
     * entry's current row identifies the template. An empty cell means the template had no
     * attachment, so nothing happens. If the template's attachment is gone since the name was
     * filled, an error tip asks for a refresh.
     */
    public static void downFAMaterial(CellClickEvent cellClickEvent,IFormView view){
        String fieldKey = cellClickEvent.getFieldKey();
        int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("famaterialentity");
        DynamicObject materialDy = view.getModel().getEntryRowEntity("famaterialentity", entryCurrentRowIndex);

        if("materialdownload".equals(fieldKey)){
            if("".equals(view.getModel().getValue("materialdownload",entryCurrentRowIndex))){
                return;
            }
            List<Map<String, Object>> materialAttachments = AttachmentServiceHelper.getAttachments("soefam_famaterialtpl", materialDy.getLong("famaterialtpl.id"),
                "materialattachment");
            if(materialAttachments.size() != 0){
                String url  = materialAttachments.get(0).get("url").toString();
                view.download(url);
            }else{
                view.showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "FAMaterialTplListPlugin_0", "sihc-soefam-formplugin", new Object[0]));
            }
        }
    }


    /**
     * Post-operation dispatcher. Every successful operation first triggers a refresh of the view.
     * Termination opens the termination dialog only when the process status is set and is neither
     * complete nor terminated; otherwise a tip is shown. Flowchart viewing and the attachment sync
     * for save, submit and submiteffect also run only on success. A null result skips everything.
     */
    public static void afterDoOperationFormHandle(AfterDoOperationEventArgs afterDoOperationEventArgs, IFormView view, AbstractFormPlugin plugin){
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if(operationResult != null) {
            if (operationResult.isSuccess()) {
                view.invokeOperation("refresh");
            }
            if (operationResult.isSuccess() && "donothing_termination".equals(operateKey)) {
                String processStatus = view.getModel().getDataEntity().getString("processstatus");
                if (null == processStatus || (ForAffProcessStatusEnum.STATUS_COMP.getKey().equals(processStatus)
                    || ForAffProcessStatusEnum.STATUS_TERM.getKey().equals(processStatus))) {
                    view.showTipNotification(ResManager.loadKDString("只可终止流程状态=待提交申请/申请审批中的单据。", "NotGACApplyListPlugin_1", "sihc-soefam-formplugin", new Object[0]));
                } else {
                    showTerFAProcessPage(view, plugin);
                }
            } else if (operationResult.isSuccess() && "donothing_viewflowchart".equals(operateKey)) {
                WorkflowServiceHelper.viewFlowchart(view.getPageId(), view.getModel().getValue("id"));
            }else if(operationResult.isSuccess() && ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey))) {
                synAttachment(view);
            }
        }
    }

    /**
     * Copies attachments from the current form's panel to the paired entity under the same bill
     * id. Files are compared by real storage path, so only files not already present on the paired
     * side are uploaded. For example, current files a and b with paired file a upload only b.
     */
    public static void synAttachment(IFormView view) {
        //保存单据或者送审后，保存附件到境内外表单。
        String associatedEntityId = getAssociatedEntityId(view.getEntityId());
        Object billId = view.getModel().getValue("id");
        LOGGER.info("FAApplicationService.synAttachment.associatedEntityId:{}", associatedEntityId);
        List<Map<String, Object>> currentAttachments = AttachmentServiceHelper.getAttachments(view.getEntityId(), billId, "attachmentpanel");
        List<Map<String, Object>> associatedAttachments = AttachmentServiceHelper.getAttachments(associatedEntityId, billId, "attachmentpanel");
        LOGGER.info("FAApplicationService.synAttachment.associatedAttachments-size:{}", associatedAttachments.size());
        List<String> associatedUrls = associatedAttachments.stream().map(associatedAttachment -> FileServiceExtFactory.getAttachFileServiceExt().getRealPath(associatedAttachment.get("relativeUrl").toString())).collect(Collectors.toList());
        LOGGER.info("FAApplicationService.synAttachment.associatedUrls:{}", associatedUrls);
        List<String> currentAttachmentsUrls = currentAttachments.stream().map(currentAttachment -> FileServiceExtFactory.getAttachFileServiceExt().getRealPath(currentAttachment.get("relativeUrl").toString())).collect(Collectors.toList());
        LOGGER.info("FAApplicationService.synAttachment.currentAttachmentsUrls:{}", currentAttachmentsUrls);
        List<Map<String, Object>> toSynAttachments = currentAttachments.stream().filter(currentAttachment -> !associatedUrls.contains(FileServiceExtFactory.getAttachFileServiceExt().getRealPath(currentAttachment.get("relativeUrl").toString()))).collect(Collectors.toList());
        LOGGER.info("FAApplicationService.synAttachment.toSynAttachments-size:{}", toSynAttachments.size());
        // The maps are rewritten in place before upload; if rewriting throws, the error is
        // logged and nothing is uploaded, so the files are tried again on the next save.
        try {
            modifyAttachment(toSynAttachments);
        } catch (Exception ex) {
            LOGGER.info("FAApplicationService.afterDoOperationFormHandle.ex:{}", ex);
            return;
        }
        AttachmentServiceHelper.upload(associatedEntityId, billId, "attachmentpanel", toSynAttachments);
    }

    /**
     * Pairs the two entity ids by the "_self" suffix: "x" becomes "x_self" and "x_self" becomes
     * "x". replaceAll removes every occurrence of "_self", not only a trailing one.
     */
    public static String getAssociatedEntityId(String currentEntityId) {
        String associatedEntityId;
        if (currentEntityId.contains("_self")) {
            associatedEntityId = currentEntityId.replaceAll("_self", "");
        } else {
            associatedEntityId = currentEntityId + "_self";
        }
        return associatedEntityId;
    }

    /**
     * Opens soefam_terfaprocess as a modal. On close the platform calls back the given plugin with
     * action id "terProcess", where the termination is handled.
     */
    public static void showTerFAProcessPage(IFormView view, AbstractFormPlugin plugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soefam_terfaprocess");
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "terProcess"));
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        view.showForm(formShowParameter);
    }

    /**
     * Prepares attachment maps for re-upload to another entity. Each map gets lastModified cleared
     * and a fresh uid, so it does not collide with the source entry. Its url is turned into a
     * storage path: URL-decoded, cut after "path=", decoded again and normalised with "//" reduced
     * to "/". Decoding failures propagate as IOException.
     */
    public static void modifyAttachment(List<Map<String,Object>> toSynAttachments) throws IOException {
        for (Map<String, Object> attachment : toSynAttachments) {
            attachment.put("lastModified", null);
            String url = getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(attachment.get("url")), "UTF-8"));
            attachment.put("url", url.replace("//", "/"));
            attachment.put("uid", AttachmentServiceHelper.generateUid());
        }
    }

    /**
     * Finds the uid of the paired form's copy of an attachment. The attachment record is read by
     * uid, its ffileid path is resolved to a real path, and that is compared with each paired
     * attachment's relativeUrl. Returns an empty string when the record is missing or no copy
     * matches.
     */
    public static String getAssociatedUid(String uid,IFormView view) {
        String associatedEntityId = getAssociatedEntityId(view.getEntityId());
        Object billId = view.getModel().getValue("id");
        DynamicObject currentAttachment = AttachmentQueryServiceHelper.getAttachmentByUid(uid);
        if (currentAttachment == null) {
            return "";
        }
        String currentPath = currentAttachment.getString("ffileid");
        List<Map<String, Object>> associatedAttachments = AttachmentServiceHelper.getAttachments(associatedEntityId, billId, "attachmentpanel");
        for (Map<String, Object> associatedAttachment : associatedAttachments) {
            String relativeUrl = associatedAttachment.get("relativeUrl").toString();
            if (FileServiceExtFactory.getAttachFileServiceExt().getRealPath(currentPath).equals(FileServiceExtFactory.getAttachFileServiceExt().getRealPath(relativeUrl))) {
                return associatedAttachment.get("uid").toString();
            }
        }
        return "";
    }

    /**
     * Loads the soefam_handleinsight form into the insight tab's container on each selection,
     * passing the bill id as custom parameter "id". Selecting the approval tab only refreshes that
     * control.
     */
    public static void tabSelectedHandle(TabSelectEvent tabSelectEvent,IFormView view) {
        String tabKey = tabSelectEvent.getTabKey();
        if("insighttab".equals(tabKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soefam_handleinsight");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("insighttab");
            showParameter.setCustomParam("id", view.getModel().getValue("id"));
            view.showForm(showParameter);
        } else if("approvaltab".equals(tabKey)) {
            view.updateView("approvaltab");
        }
    }

    /**
     * Clears the business-changed flag of every property that HRObjectUtils reports non-empty, on
     * every row of the named entry. The model then no longer treats those rows as edited by the
     * user. Rows are only flagged, not removed or altered.
     */
    public static void setEntryNotChanged(DynamicObject dataEntity, String entryName) {
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(entryName);
        for (DynamicObject entry: entryEntity) {
            DataEntityState dataEntityState = entry.getDataEntityState();
            DataEntityPropertyCollection properties = entry.getDataEntityType().getProperties();
            for (IDataEntityProperty iDataEntityProperty : properties) {
                if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
        }
    }

    /**
     * For new self-service bills only: resolves the logged-in user's person, its primary
     * employee-org relation and the HR business unit for that admin org and business type. It then
     * sets org and depemp. If several units are returned the last one wins. The bill number is
     * generated even when the person lookup fails.
     */
    public static void selfBeforeBindDataHandle(IFormView view, String metaNumber) {
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            Map<String, Object> personModel = HrmpExternalService.getPersonModelId();
            boolean isSuccess = (boolean) personModel.get("success");
            if (isSuccess) {
                Map<String, Long> data = (Map<String, Long>) personModel.get("data");
                Long personId = data.get("person");
                Map<String, Object> primaryEmpposorgrel = HrmpExternalService.getPrimaryEmpposorgrel(personId);
                Map<Long, Set<Long>> paramMap = new HashMap<>(16);
                paramMap.put((Long) primaryEmpposorgrel.get("adminorg_id"), Collections.singleton(HRCSRpcConstants.BIZ_TYPE));
                List<Map<String, Long>> resultList = HrmpExternalService.getHrBuByBusinessType(paramMap, HRCSRpcConstants.BIZ_OBJ_TYPE);
                for (Map<String, Long> result : resultList) {
                    Long hrBuId = result.get("hrBuId");
                    //单据人员所属业务单元
                    view.getModel().setValue("org", hrBuId);
                }
                view.getModel().setValue("depemp", primaryEmpposorgrel.get("depemp_id"));
            }
            String codeRuleStr = CodeRuleService.generateNumber(metaNumber);
            view.getModel().setValue("billno",codeRuleStr);
        }
    }

    /**
     * Before save or submit, regenerates the number when another outbound-application bill already
     * uses it. A bill that finds itself, with the same id, keeps its number.
     */
    public static void prSelfBeforeDoOperationFormHandle(BeforeDoOperationEventArgs args,IFormView view) {
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if("save".equals(operateKey) || "submit".equals(operateKey)){
            DynamicObject prOutBApplyBill = PROutBApplyDomainService.getPROutboundApplyBillByBillNo((String)view.getModel().getValue("billno"));
            Long billId = (Long) view.getModel().getValue("id");
            if(prOutBApplyBill != null && billId != prOutBApplyBill.getLong("id")){
                String codeRuleStr = CodeRuleService.generateNumber("soefam_proutbapply");
                view.getModel().setValue("billno",codeRuleStr);
            }
        }
    }

    /**
     * Same duplicate-number check for the not-GAC application form, with that form's number rule.
     */
    public static void notGacSelfBeforeDoOperationFormHandle(BeforeDoOperationEventArgs args,IFormView view) {
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if("save".equals(operateKey) || "submit".equals(operateKey)){
            DynamicObject notGACApplyBill = NotGACApplyDomainService.getNotGACApplyBillByBillNo((String)view.getModel().getValue("billno"));
            Long billId = (Long) view.getModel().getValue("id");
            if(notGACApplyBill != null && billId != notGACApplyBill.getLong("id")){
                String codeRuleStr = CodeRuleService.generateNumber("soefam_notgacapply");
                view.getModel().setValue("billno",codeRuleStr);
            }
        }
    }

    /**
     * Restricts a self-service list to bills whose person entry holds the current user's person.
     * If the person lookup fails, a filter on id equal to null is added instead of the person
     * filter.
     */
    public static void selfSetFilterHandle(SetFilterEvent evt) {
        Map<String, Object> personModel = HrmpExternalService.getPersonModelId();
        boolean isSuccess = (boolean) personModel.get("success");
        if (!isSuccess) {
            evt.addCustomQFilter(new QFilter("id", "=", null));
        } else {
            Map<String, Long> data = (Map<String, Long>) personModel.get("data");
            Long personId = data.get("person");
            evt.addCustomQFilter(new QFilter("vispersonentity.visperson", "=", personId));
        }
    }

    /**
     * Only the viewinstruction control reacts; it opens soefam_instruction as a modal, passing the
     * bill's applyformtype.
     */
    public static void clickHandle(EventObject evt,IFormView view) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if("viewinstruction".equals(key)){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soefam_instruction");
            formShowParameter.setCustomParam("applyformtype", view.getModel().getValue("applyformtype"));
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
            view.showForm(formShowParameter);
        }
    }

    /**
     * Runs before an attachment is removed, while its record can still be found by uid. The paired
     * copy's uid is stored in the page cache for afterRemoveHandle. Only the first removed file is
     * handled.
     */
    public static void removeHandle(UploadEvent evt,IFormView view) {
        Object[] urls = evt.getUrls();
        if(urls.length > 0){
            String uid = ((HashMap)(urls[0])).get("uid").toString();
            String associatedUid = getAssociatedUid(uid,view);
            view.getPageCache().put("associatedUid", associatedUid);
        }
    }

    /**
     * Removes the paired copy whose uid removeHandle cached, so the two forms stay in step; both
     * handlers must run for the same removal, in that order.
     */
    public static void afterRemoveHandle(UploadEvent evt,IFormView view) {
        Object[] urls = evt.getUrls();
        if(urls.length > 0){
            String associatedUid = view.getPageCache().get("associatedUid");
            // 附件删除，删除关联的附件
            String associatedEntityId = getAssociatedEntityId(view.getEntityId());
            Object billId = view.getModel().getValue("id");
            AttachmentServiceHelper.remove(associatedEntityId, billId, associatedUid);
        }
    }

    /**
     * Copies the mark description to the paired form's copy of the attachment, located through
     * getAssociatedUid.
     */
    public static void markHandle(AttachmentMarkEvent evt,IFormView view) {
        String uid = evt.getUid();
        String associatedUid = getAssociatedUid(uid,view);
        AttachmentServiceHelper.mark(associatedUid, evt.getDescription());
    }

    /**
     * Takes everything after "path=" in a download url, decodes it as UTF-8 and hands it to
     * FilePathUtil with the "attach" category. With no "path=" in the url the substring step
     * yields an empty path.
     */
    public static String getPathfromDownloadUrl(String url) throws IOException {
        String path = StringUtils.substringAfter(url, "path=");
        LOGGER.info("FAApplicationService.getPathfromDownloadUrl.path:{}", path);
        path = URLDecoder.decode(path, "UTF-8");
        LOGGER.info("FAApplicationService.getPathfromDownloadUrl.path:{}", path);
        return FilePathUtil.dealPath(path, "attach");
    }

    /**
     * Cancels a list hyperlink click on a bill in audit status A created by someone other than the
     * current user, showing an error. Bills that no longer exist fall through unchanged.
     */
    public static void isCanBeViewed(HyperLinkClickArgs args,ListView view){
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillById((Long)view.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        if(faBill !=null){
            long creatorId = faBill.getLong("creator.id");
            String auditStatus = faBill.getString("auditstatus");
            if ("A".equals(auditStatus) && creatorId != UserServiceHelper.getCurrentUserId()){
                view.showErrorNotification(ResManager.loadKDString("只能查看本人创建的暂存单据。", "FAApplicationService_0", "sihc-soefam-business", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Resets the input fields when the apply form type changes: type A's certificate fields or
     * type B's travel fields, then the shared fields. certrecmethod goes back to "0", and every
     * file in the attachment panel is removed.
     */
    public static void clearFieldValue(IFormView view,String applyFormType){
        if("A".equals(applyFormType)){
            view.getModel().setValue("idno",null);
            view.getModel().setValue("planlenddate",null);
            view.getModel().setValue("planreturndate",null);
        } else if("B".equals(applyFormType)){
            view.getModel().setValue("roadcountry",null);
            view.getModel().setValue("abroadphone",null);
            view.getModel().setValue("planleavedate",null);
            view.getModel().setValue("planbackdate",null);
            view.getModel().setValue("gotocountry",null);
        }
        view.getModel().setValue("abrreasonprivate",null);
        view.getModel().setValue("concerttype",null);
        view.getModel().setValue("certrecmethod","0");
        view.getModel().setValue("country",null);
        view.getModel().setValue("mailaddress",null);
        view.getModel().setValue("telephone",null);
        view.getModel().setValue("applyreason",null);
        view.getModel().setValue("recipient",null);
        AttachmentPanel attachmentpanel = view.getControl("attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentpanel.getAttachmentData();
        for (Map<String, Object> attachmentDatum : attachmentData) {
            attachmentpanel.remove(attachmentDatum);
        }
    }
    // 人员信息
    public static void showMobPersonInfoPage(IFormView view) {
        // Checks the bill still exists before opening the mobile person-info page, so a deleted
        // bill gets an error tip instead.
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillById((Long)view.getModel().getValue("id"));
        if(faBill == null){
            view.showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "FAApplicationService_1", "sihc-soefam-business", new Object[0]));
            return;
        }
        // Opens soefam_personinfo_m as a centred modal, with the bill id passed as custom
        // parameter "id".
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("soefam_personinfo_m");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id",view.getModel().getValue("id"));
        Map<String, String> map = new HashMap<>(16);
        map.put("position", "center");
        showParameter.getOpenStyle().setCustParam(map);
        view.showForm(showParameter);
    }

    /**
     * lendcard becomes "1" when any visa-process row has applylend "1", else "0"; the checked flag
     * is not considered here.
     */
    public static void setIsLendCard(IFormView view){
        Optional<DynamicObject> applyLendObj = view.getModel().getEntryEntity("visaprocessentity").stream().filter(dy -> "1".equals(dy.getString("applylend"))).findFirst();
        if (applyLendObj.isPresent()){
            view.getModel().setValue("lendcard","1");
        } else {
            view.getModel().setValue("lendcard","0");
        }
    }

    /**
     * Keeps concerttype in step with business type and the lend-card flag. When businesstype is
     * not "1", the visa-process entry is emptied. With businesstype "1" and lendcard "0",
     * concerttype is cleared.
     */
    public static void setMulConcertType(IFormView view){
        if(!"1".equals(view.getModel().getDataEntity().getString("businesstype"))){
            view.getModel().deleteEntryData("visaprocessentity");
        }
        if("1".equals(view.getModel().getDataEntity().getString("businesstype")) && "0".equals(view.getModel().getDataEntity().getString("lendcard"))){
            view.getModel().setValue("concerttype", null);
        }
        if("1".equals(view.getModel().getDataEntity().getString("businesstype")) && "1".equals(view.getModel().getDataEntity().getString("lendcard"))){
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("visaprocessentity");
            if(entryEntity == null){
                return;
            }
            // Takes certificate type ids from rows that are both checked and marked applylend "1".
            // For rows (checked, "1", type 10), (unchecked, "1", type 20) and (checked, "0", type
            // 30), concerttype becomes [10]. The array form sets a multi-value field.
            List<Long> certTypeIdList = entryEntity.stream().filter(dy -> dy.getBoolean("ischecked") && "1".equals(dy.getString("applylend")))
                .map(dy -> dy.getLong("certtype.id")).collect(Collectors.toList());

            if (certTypeIdList.size() > 0){
                view.getModel().setValue("concerttype", certTypeIdList.toArray());
            } else {
                view.getModel().setValue("concerttype", null);
            }
            return;
        }
    }

}
