/*
 * Reads application bills through entity query helpers and turns them into lookup maps, display
 * labels and certificate id lists. The certificate flow starts from bills with billstatus C,
 * businesstype 1 and applyformtype A, taken from getNewCertNotGacApplyBills. It then looks at each
 * bill's visaprocessentity rows that are checked and carry matter type 1, 2 or 3. getNewCertIds
 * turns those rows into one combined filter per person and certificate type, while
 * getNewCertApplyBills goes the other way, from one certificate back to the bills that match it.
 * The helpers are static and shared, so the class keeps no per-call state.
 */
package kd.sihc.soefam.business.domain.faapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * Description:FaApply领域服务
 */
public class FaApplyDomainService implements FaApplyConstants {

    /**
     * base 实体helper 提供业务综合查询使用
     */
    public static final HRBaseServiceHelper APPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");

    /**
     * 证件查询接口
     */
    public static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);

    private static final FaapplicationHelper FAAPPLICATION_HELPER =FaapplicationHelper.init();


    /**
     * 根据id 查询具体实体信息
     * @param selectProperties 查询字段
     * @param idList 查询条件id
     * @param qFilter 其他查询条件
     * @return 结果 BO
     */
    public DynamicObject[] queryDynamicObjById(String selectProperties, List<Long> idList, QFilter qFilter){
        // The id restriction is ANDed into the caller's filter object itself, so a filter passed
        // in is changed by this call and keeps the extra id condition afterwards.
        if (qFilter != null) {
            qFilter.and(new QFilter("id","in", idList));
        }else {
            qFilter = new QFilter("id","in", idList);
        }
        return APPLICATION_HELPER.query(selectProperties,qFilter.toArray());
    }


    /**
     * 根据id查询申请单类型
     *
     * @param primaryKeyValue 申请单id
     */
    public DynamicObject getApplyformtype(Object primaryKeyValue) {
        QFilter idFilter = new QFilter("id", "=", primaryKeyValue);
        // Only applyformtype is requested, so callers that need the recipient fields should use
        // getApplyformtypes instead.
        return FAAPPLICATION_HELPER.queryOne("applyformtype",  idFilter.toArray());
    }

    /**
     * Loads the fields that both applyFormTypeToString overloads read for a batch of ids and keys
     * each row by id. If the query returns the same id twice, the merge function keeps the first
     * row, and ids with no row are simply absent from the map.
     */
    public Map<Long, DynamicObject> getApplyformtypes(List<Long> faids) {
        String selectFields = "id,applyformtype,person.name,certrecmethod,recipient,subrecipient" ;
        QFilter idFilter = new QFilter("id", "in", faids);
        DynamicObject[] applyBills = FAAPPLICATION_HELPER.query(selectFields,  idFilter.toArray());
        return Arrays.stream(applyBills).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),
                Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Maps a type code to its localized label, with A, B and C each loading their own resource
     * key. Any other value, including null, falls through and returns null.
     */
    public String applyFormTypeToString(Object applyFormType) {
        String applyFormTypeName = null;
        if ("A".equals(applyFormType)) {
            applyFormTypeName = ResManager.loadKDString("不出国（境）申请单", "FaApplyDomainService_0", "sihc-soefam-business", new Object[0]);
        } else if ("B".equals(applyFormType)) {
            applyFormTypeName = ResManager.loadKDString("因私出国（境）申请单", "FaApplyDomainService_1", "sihc-soefam-business", new Object[0]);
        } else if ("C".equals(applyFormType)) {
            applyFormTypeName = ResManager.loadKDString("因公出国（境）申请单", "FaApplyDomainService_2", "sihc-soefam-business", new Object[0]);
        }
        return applyFormTypeName;
    }

    /**
     * Picks who receives the certificate, only for types A and B, by certrecmethod: 0 gives the
     * person's name, 1 the recipient and 2 the subrecipient. For example, type B with method 1
     * returns the recipient field. Type C or any other method returns null, and the object must
     * carry the fields loaded by getApplyformtypes.
     */
    public String applyFormTypeToString(DynamicObject applyBo) {
        String certReceiver = null ;
        String applyFormType = applyBo.getString("applyformtype");
        String certRecMethod = applyBo.getString("certrecmethod");
        if (applyFormType.equals("A") || applyFormType.equals("B")) {
            if (certRecMethod.equals("0")) {
                certReceiver = applyBo.getString("person.name");
            } else if (certRecMethod.equals("1")) {
                certReceiver = applyBo.getString("recipient");
            } else if (certRecMethod.equals("2")) {
                certReceiver = applyBo.getString("subrecipient");
            }
        }
        return certReceiver;
    }

    /**
     * 获取收证领证的申请单
     * @param qFilter 其他查询条件
     * @return 结果数据
     */
    public DynamicObject[] getNewCertNotGacApplyBills(QFilter qFilter) {
        // Fixed conditions are billstatus C, businesstype 1 and applyformtype A. An optional extra
        // filter is ANDed on top, and results come newest audit date first.
        QFilter filter = new QFilter("billstatus","=","C");
        filter.and(new QFilter("businesstype","=","1"));
        filter.and(new QFilter("applyformtype","=","A"));
        if(qFilter != null){
            filter.and(qFilter);
        }
        return APPLICATION_HELPER.query("billno,person,ischecked,certpromattertype,certtype,applyformtype,auditdate,concerttype,businesstype,certpromatterstr",filter.toArray(),"auditdate desc");
    }

    /**
     * Collects ids of certificates that match qualifying bills. For each bill, the distinct
     * certtype ids of checked rows with matter type 1, 2 or 3 are paired with the bill's person,
     * and the per-bill filters are ORed so one query covers all bills.
     */
    public List<Long> getNewCertIds(){
        //查询符合条件的申请单
        DynamicObject[] applyBills = getNewCertNotGacApplyBills(null);
        // 处理为新领收证数据
        List<String> newCertList = Arrays.asList("1","2","3");
        QFilter qFilter = null;
        for(DynamicObject applyBill : applyBills){
            List<Long> certTypeIds = new ArrayList<>(10);
            DynamicObjectCollection entryEntity = applyBill.getDynamicObjectCollection("visaprocessentity");
            for(DynamicObject entity : entryEntity){
                if(entity.getBoolean("ischecked")
                        && newCertList.contains(entity.getString("certpromattertype"))){
                    long certTypeId = entity.getDynamicObject("certtype").getLong("id");
                    // Duplicates are dropped so the in list holds each certtype once when several
                    // rows name the same type.
                    if(!certTypeIds.contains(certTypeId)){
                        certTypeIds.add(certTypeId);
                    }
                }
            }
            QFilter filter = new QFilter("person.id","=",applyBill.getDynamicObject("person").getLong("id"));
            filter.and(new QFilter("concerttype","in",certTypeIds));
            // The first bill's filter seeds the combined filter and later ones are ORed into it,
            // giving for example (person p1 and type in t1) or (person p2 and type in t2).
            if(qFilter == null){
                qFilter = filter;
            }else {
                qFilter.or(filter);
            }

        }

        // With no qualifying bills no filter exists, so an empty list is returned without querying
        // certificates.
        if(qFilter == null){
            return new ArrayList<>(10);
        }

        DynamicObject[] certificates = (new CertificateQueryService()).getCertificateByFilter(qFilter);
        return Arrays.stream(certificates).map(certificate->{
            return certificate.getLong("id");
        }).collect(Collectors.toList());
    }

    public List<Long> getAllCertIds(){
        // The id != 0 condition is the filter through which every certificate row is selected.
        DynamicObject[] certificates = (new CertificateQueryService()).getCertificateByFilter(new QFilter("id","!=",0L));
        return Arrays.stream(certificates).map(certificate->{
            return certificate.getLong("id");
        }).collect(Collectors.toList());
    }

    /**
     * Starts from one certificate and loads the qualifying bills of that certificate's person. It
     * keeps only bills with at least one checked row of matter type 1, 2 or 3 whose certtype id
     * equals the certificate's concerttype id.
     */
    public List<DynamicObject> getNewCertApplyBills(Long certId){
        //获取证件信息
        DynamicObject certificate = (new CertificateQueryService()).getCertificateById(certId);
        //查询符合条件的申请单
        DynamicObject[] applyBills = getNewCertNotGacApplyBills(new QFilter("person.id","=",certificate.getDynamicObject("person").getLong("id")));
        // 处理为新领收证数据
        List<String> newCertList = Arrays.asList("1","2","3");
        List<DynamicObject> newCertApplyBills = new ArrayList<>(10);
        for(DynamicObject applyBill : applyBills){
            StringBuilder sb = new StringBuilder();
            DynamicObjectCollection entryEntity = applyBill.getDynamicObjectCollection("visaprocessentity");
            for(DynamicObject entity : entryEntity){
                if(entity.getBoolean("ischecked")
                        && newCertList.contains(entity.getString("certpromattertype"))
                        && certificate.getDynamicObject("concerttype").getLong("id")
                        ==entity.getDynamicObject("certtype").getLong("id")){
                    // Matching matter types are joined with a trailing comma, so rows of types 1
                    // and 3 give "1,3,".
                    sb.append(entity.getString("certpromattertype")).append(",");
                }
            }
            if(sb.length() > 0){
                // The joined string is written into certpromatterstr on the loaded bill, and this
                // method does not save it. Bills with no matching row are left out of the result.
                applyBill.set("certpromatterstr",sb.toString());
                newCertApplyBills.add(applyBill);
            }
        }
        return newCertApplyBills;
    }




}
