/*
 * Turns XML query responses into model objects: end users, lines, devices, directory entries,
 * change notifications and performance-counter values. Almost all parsing uses XPath expressions
 * compiled once in the constructor. An absolute expression such as //row, //change, //queueInfo or
 * //item selects the records, and relative expressions read each record's child elements or
 * attributes as strings, giving an empty string when a child is absent. The compiled expressions
 * are the only state and are never reassigned. Several row methods detach each row from its
 * Document before reading it, so they change the caller's Document. The per-row Node methods are
 * meant to be fed from the NodeList returned by getEndUserResponse or
 * getExtMobDNsUnionHardDNsQueryResponse.
 */
package com.midator.platform.services.axl_query;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.model.Change;
import com.midator.platform.services.axl_query.model.Department;
import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DeviceAndLine;
import com.midator.platform.services.axl_query.model.DeviceAndLines;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.Dn;
import com.midator.platform.services.axl_query.model.Enduser;
import com.midator.platform.services.axl_query.model.EnduserDn;
import com.midator.platform.services.axl_query.model.TrackCUCMDataChange;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component("axlQueryProcessor")
public class AxlQueryProcessor {

    private final Logger logger = LoggerFactory.getLogger(AxlQueryProcessor.class);

    /**
     * Selects every row element anywhere in the document, whatever its depth; every row-based
     * method below starts from this expression.
     */
    private final XPathExpression rowXPathExpression;
    /**
     * The e_ expressions and the plain column expressions that follow are relative, so they must
     * be evaluated against a row node; each returns the text of the first matching child, or an
     * empty string when the row has no such child.
     */
    private final XPathExpression ePkidXPathExpression;
    private final XPathExpression eFirstnameXPathExpression;
    private final XPathExpression eLastnameXPathExpression;
    private final XPathExpression eTelephonenumberXPathExpression;
    private final XPathExpression eMobileXPathExpression;
    private final XPathExpression eHomephoneXPathExpression;
    private final XPathExpression eDepartmentXPathExpression;
    private final XPathExpression eManagerXPathExpression;
    private final XPathExpression eTitleXPathExpression;
    private final XPathExpression eMailidXPathExpression;
    private final XPathExpression dNameXPathExpression;
    private final XPathExpression nDnorpatternXPathExpression;
    private final XPathExpression rpNameXpathExpression;
    private final XPathExpression dtkmodelXpathExpression;
    private final XPathExpression tksupportfeatureXpathExpression;
    private final XPathExpression tksupportfeaturemodelXpathExpression;
    private final XPathExpression ddescriptionXPathExpression;

    private final XPathExpression cfdCfadestinationXPathExpression;
    private final XPathExpression cfdCfavoicemailenabledXPathExpression;

    private final XPathExpression extensionMobilityXPathExpression;
    private final XPathExpression voiceMailXPathExpression;

    /**
     * The dn_ expressions read the line side of the joined rows handled by
     * processEndUserExtMobilityAndDNsQueryResponse, while the unprefixed n_dnorpattern and rp_name
     * columns of those rows go to the Enduser.
     */
    private final XPathExpression dn_dNameXPathExpression;
    private final XPathExpression dn_nDnorpatternXPathExpression;
    private final XPathExpression dn_rpNameXpathExpression;
    private final XPathExpression dn_cfdCfadestinationXPathExpression;
    private final XPathExpression dn_cfdCfavoicemailenabledXPathExpression;

    private final XPathExpression deviceNameXPathExpression;
    /**
     * //change selects change records anywhere in the response; the change_ expressions are
     * relative to one change node, and the ones starting with @ read attributes rather than child
     * elements.
     */
    private final XPathExpression changeXPathExpression;
    private final XPathExpression change_idXPathExpression;
    private final XPathExpression change_type_attr_XPathExpression;
    private final XPathExpression change_uuid_attr_XPathExpression;
    private final XPathExpression change_actionXPathExpression;
    private final XPathExpression change_doGetXPathExpression;
    private final XPathExpression change_changedTagXPathExpression;

    /**
     * Relative to a single changedTag node; reads the name attribute that becomes the map key in
     * listChangesResponseProcess.
     */
    private final XPathExpression changedTag_name_attr_XPathExpression;

    /**
     * //queueInfo is absolute; the queueInfo_ expressions are evaluated against each queueInfo
     * node it returns.
     */
    private final XPathExpression queueInfoXPathExpression;
    private final XPathExpression queueInfo_firstChangeIdXPathExpression;
    private final XPathExpression queueInfo_lastChangeIdXPathExpression;
    private final XPathExpression queueInfo_nextStartChangeIdXPathExpression;
    private final XPathExpression queueInfo_queueIdXPathExpression;

    /**
     * The first two are absolute lookups used only to read or test the counter responses; Name and
     * Value are read relative to each item element selected by //item.
     */
    private final XPathExpression openSessionXPathExpression;
    private final XPathExpression addCounterXPathExpression;
    private final XPathExpression collectionSessionDataXPathExpression;
    private final XPathExpression sessionDataNameXPathExpression;
    private final XPathExpression sessionDataValueXPathExpression;


    // DirectoryEntry
    private final XPathExpression nropatternXPathExpression;
    /**
     * ePkidXPathExpression_ reads a plain pkid column, whereas ePkidXPathExpression reads e_pkid;
     * the expressions in this group read unprefixed names used by processEndUserResponse and the
     * device-row methods.
     */
    private final XPathExpression ePkidXPathExpression_;
    private final XPathExpression partitionXPathExpression;
    private final XPathExpression devicePkidXPathExpression;
    private final XPathExpression devicepoolXPathExpression;

    private final XPathExpression departmentXPathExpression;
    private final XPathExpression firstnameXPathExpression;
    private final XPathExpression homephoneXPathExpression;
    private final XPathExpression lastnameXPathExpression;
    private final XPathExpression mailidXPathExpression;
    private final XPathExpression managerXPathExpression;
    private final XPathExpression mobileXPathExpression;
    private final XPathExpression telephonenumberXPathExpression;
    private final XPathExpression titleXPathExpression;



    /**
     * Compiles every expression from a single XPath object, so a syntax error in any string throws
     * XPathExpressionException and the bean is not created. The compiled expressions are then
     * shared by all calls on this bean, and JAXP makes no thread-safety promise for
     * XPathExpression evaluation.
     */
    public AxlQueryProcessor() throws XPathExpressionException {
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();
        rowXPathExpression = xPath.compile("//row");
        ePkidXPathExpression = xPath.compile("e_pkid");
        eFirstnameXPathExpression = xPath.compile("e_firstname");
        eLastnameXPathExpression = xPath.compile("e_lastname");
        eTelephonenumberXPathExpression = xPath.compile("e_telephonenumber");
        eMobileXPathExpression = xPath.compile("e_mobile");
        eHomephoneXPathExpression = xPath.compile("e_homephone");
        eDepartmentXPathExpression = xPath.compile("e_department");
        eManagerXPathExpression = xPath.compile("e_manager");
        eTitleXPathExpression = xPath.compile("e_title");
        eMailidXPathExpression = xPath.compile("e_mailid");

        dNameXPathExpression = xPath.compile("d_name");
        nDnorpatternXPathExpression = xPath.compile("n_dnorpattern");
        rpNameXpathExpression = xPath.compile("rp_name");
        cfdCfadestinationXPathExpression = xPath.compile("cfd_cfadestination");
        cfdCfavoicemailenabledXPathExpression = xPath.compile("cfd_cfavoicemailenabled");
        dtkmodelXpathExpression = xPath.compile("d_model");
        tksupportfeatureXpathExpression = xPath.compile("tk_supportfeature");
        tksupportfeaturemodelXpathExpression = xPath.compile("tk_supportfeaturemodel");
        ddescriptionXPathExpression = xPath.compile("d_description");
        dn_dNameXPathExpression = xPath.compile("dn_d_name");
        dn_nDnorpatternXPathExpression = xPath.compile("dn_n_dnorpattern");
        dn_rpNameXpathExpression = xPath.compile("dn_rp_name");
        dn_cfdCfadestinationXPathExpression = xPath.compile("dn_cfd_cfadestination");
        dn_cfdCfavoicemailenabledXPathExpression = xPath.compile("dn_cfd_cfavoicemailenabled");

        extensionMobilityXPathExpression = xPath.compile("extension_mobility");
        voiceMailXPathExpression = xPath.compile("directorynumber");

        deviceNameXPathExpression = xPath.compile("devicename");


        // DirectoryEntry
        nropatternXPathExpression = xPath.compile("dnorpattern");
        ePkidXPathExpression_ = xPath.compile("pkid");
        partitionXPathExpression = xPath.compile("partition");
        devicePkidXPathExpression = xPath.compile("devicepkid");
        devicepoolXPathExpression = xPath.compile("devicepoolname");

        departmentXPathExpression = xPath.compile("department");
        firstnameXPathExpression = xPath.compile("firstname");
        homephoneXPathExpression = xPath.compile("homephone");
        lastnameXPathExpression = xPath.compile("lastname");
        mailidXPathExpression = xPath.compile("mailid");
        managerXPathExpression = xPath.compile("manager");
        mobileXPathExpression = xPath.compile("mobile");
        telephonenumberXPathExpression = xPath.compile("telephonenumber");
        titleXPathExpression = xPath.compile("title");


        changeXPathExpression = xPath.compile("//change");
        change_type_attr_XPathExpression = xPath.compile("@type");
        change_uuid_attr_XPathExpression = xPath.compile("@uuid");
        change_actionXPathExpression = xPath.compile("action");
        change_idXPathExpression = xPath.compile("id");
        change_doGetXPathExpression = xPath.compile("doGet");
        change_changedTagXPathExpression = xPath.compile(".//changedTag");

        changedTag_name_attr_XPathExpression = xPath.compile("@name");

        queueInfoXPathExpression = xPath.compile("//queueInfo");
        queueInfo_firstChangeIdXPathExpression = xPath.compile("firstChangeId");
        queueInfo_lastChangeIdXPathExpression = xPath.compile("lastChangeId");
        queueInfo_nextStartChangeIdXPathExpression = xPath.compile("nextStartChangeId");
        queueInfo_queueIdXPathExpression = xPath.compile("queueId");

        openSessionXPathExpression = xPath.compile("//SessionHandle");
        addCounterXPathExpression = xPath.compile("//PerfmonAddCounterResponse");
        collectionSessionDataXPathExpression = xPath.compile("//item");
        sessionDataNameXPathExpression = xPath.compile("Name");
        sessionDataValueXPathExpression = xPath.compile("Value");
    }

    public DeviceAndLines processDeviceAndLineQueryResponse(Long providerId, Document extensionMobilityQueryResponse,
                                                            Document deviceQueryResponse) throws XPathExpressionException {

        Collection<DeviceAndLine> deviceAndLines = new ArrayList<>();

        // Extension-mobility rows are added first and device-query rows after them, so the result
        // keeps that order, and a device listed in both responses appears twice.
        NodeList rowExtensionMobilityNodeList = (NodeList) rowXPathExpression.evaluate(extensionMobilityQueryResponse, XPathConstants.NODESET);
        Node rowExtensionMoblityNode = null;

        DeviceAndLine deviceAndLine = null;

        if (rowExtensionMobilityNodeList.getLength() > 0) {

            for (int i = 0; i < rowExtensionMobilityNodeList.getLength(); i++) {

                rowExtensionMoblityNode = rowExtensionMobilityNodeList.item(i);
                deviceAndLine = new DeviceAndLine();

                deviceAndLine.setProviderId(providerId);
                deviceAndLine.setdName(dNameXPathExpression.evaluate(rowExtensionMoblityNode));
                // Only the exact text 1 sets the flag; an absent column evaluates to an empty
                // string and therefore gives false, as does any other value.
                deviceAndLine.setExtensionMobility("1".equals(extensionMobilityXPathExpression.evaluate(rowExtensionMoblityNode)));
                deviceAndLine.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowExtensionMoblityNode));
                deviceAndLine.setRpName(rpNameXpathExpression.evaluate(rowExtensionMoblityNode));
                deviceAndLines.add(deviceAndLine);
            }
        }

        NodeList rowDeviceQueryNodeList = (NodeList) rowXPathExpression.evaluate(deviceQueryResponse, XPathConstants.NODESET);
        Node rowDeviceQueryNode = null;

        if (rowDeviceQueryNodeList.getLength() > 0) {

            for (int i = 0; i < rowDeviceQueryNodeList.getLength(); i++) {

                rowDeviceQueryNode = rowDeviceQueryNodeList.item(i);
                deviceAndLine = new DeviceAndLine();

                deviceAndLine.setProviderId(providerId);
                deviceAndLine.setdName(dNameXPathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setExtensionMobility("1".equals(extensionMobilityXPathExpression.evaluate(rowDeviceQueryNode)));
                deviceAndLine.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setRpName(rpNameXpathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLines.add(deviceAndLine);
            }
        }

        return new DeviceAndLines(deviceAndLines);
    }

    /**
     * Reads the same four fields as the two-document overload, plus model, supported feature,
     * feature model and description, from a single response; with no rows the result wraps an
     * empty collection.
     */
    public DeviceAndLines processDeviceAndLineQueryResponse(Long providerId, Document deviceQueryResponse) throws XPathExpressionException {

        Collection<DeviceAndLine> deviceAndLines = new ArrayList<>();

        DeviceAndLine deviceAndLine = null;

        NodeList rowDeviceQueryNodeList = (NodeList) rowXPathExpression.evaluate(deviceQueryResponse, XPathConstants.NODESET);
        Node rowDeviceQueryNode = null;

        if (rowDeviceQueryNodeList.getLength() > 0) {

            for (int i = 0; i < rowDeviceQueryNodeList.getLength(); i++) {

                rowDeviceQueryNode = rowDeviceQueryNodeList.item(i);
                deviceAndLine = new DeviceAndLine();

                deviceAndLine.setProviderId(providerId);
                deviceAndLine.setdName(dNameXPathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setExtensionMobility("1".equals(extensionMobilityXPathExpression.evaluate(rowDeviceQueryNode)));
                deviceAndLine.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setRpName(rpNameXpathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setDmodel(dtkmodelXpathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setTkmodelsupportfeature(tksupportfeaturemodelXpathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setTksupportfeature(tksupportfeatureXpathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLine.setDdescription(ddescriptionXPathExpression.evaluate(rowDeviceQueryNode));
                deviceAndLines.add(deviceAndLine);
            }
        }

        return new DeviceAndLines(deviceAndLines);
    }

    /**
     * Keyed by e_pkid. If two rows share a pkid, the later row replaces the earlier one, and all
     * rows with no e_pkid share the empty-string key.
     */
    public Map<String, Enduser> processEnduserQueryResponse(Document enduserQueryResponse) throws XPathExpressionException {

        Map<String, Enduser> endusers = new HashMap<>();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(enduserQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;

        Enduser enduser = null;

        for (int i = 0; i < rowNodeList.getLength(); i++) {

            rowNode = rowNodeList.item(i);
            enduser = new Enduser();

            enduser.seteDepartment(eDepartmentXPathExpression.evaluate(rowNode));
            enduser.seteFirstname(eFirstnameXPathExpression.evaluate(rowNode));
            enduser.seteHomephone(eHomephoneXPathExpression.evaluate(rowNode));
            enduser.seteLastname(eLastnameXPathExpression.evaluate(rowNode));
            enduser.seteMailid(eMailidXPathExpression.evaluate(rowNode));
            enduser.seteManager(eManagerXPathExpression.evaluate(rowNode));
            enduser.seteMobile(eMobileXPathExpression.evaluate(rowNode));
            enduser.setePkid(ePkidXPathExpression.evaluate(rowNode));
            enduser.seteTelephonenumber(eTelephonenumberXPathExpression.evaluate(rowNode));
            enduser.seteTitle(eTitleXPathExpression.evaluate(rowNode));
            enduser.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowNode));
            enduser.setRpName(rpNameXpathExpression.evaluate(rowNode));

            endusers.put(enduser.getePkid(), enduser);
        }

        return endusers;
    }

    /**
     * Unlike processEnduserQueryResponse, rows with the same e_pkid are all kept. MultiValueMap
     * collects each Dn under its pkid, so get(pkid) returns a collection. Example: two rows with
     * pkid p give one key p whose value holds both Dn objects in document order.
     */
    public MultiMap  processDnQueryResponse(Document dnQueryResponse) throws XPathExpressionException {

        MultiValueMap map = new MultiValueMap();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(dnQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;

        Dn dn = null;

        for (int i = 0; i < rowNodeList.getLength(); i++) {

            rowNode = rowNodeList.item(i);

            dn = new Dn();
            dn.setCfdCfadestination(cfdCfadestinationXPathExpression.evaluate(rowNode));
            dn.setCfdCfavoicemailenabled(cfdCfavoicemailenabledXPathExpression.evaluate(rowNode));
            dn.setdName(dNameXPathExpression.evaluate(rowNode));
            dn.setePkid(ePkidXPathExpression.evaluate(rowNode));
            dn.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowNode));
            dn.setRpName(rpNameXpathExpression.evaluate(rowNode));

            map.put(dn.getePkid(), dn);
        }

        return map;
    }

    /**
     * Each row yields one EnduserDn that pairs an Enduser built from the e_ columns with a Dn
     * built from the dn_ columns. Both objects take the same e_pkid, which ties the line back to
     * its user.
     */
    public List<EnduserDn> processEndUserExtMobilityAndDNsQueryResponse(Document endUserExtMobilityAndDNsQueryResponse) throws XPathExpressionException {

        List<EnduserDn> endusers = new ArrayList<>();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(endUserExtMobilityAndDNsQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;

        Enduser enduser = null;
        EnduserDn enduserDn = null;
        Dn dn = null;

        // Any exception ends the loop at the failing row and is only logged. The caller gets the
        // rows parsed before it, possibly an empty list, and no error signal.
        try {
            for (int i = 0; i < rowNodeList.getLength(); i++) {

                rowNode = rowNodeList.item(i);

                enduserDn = new EnduserDn();

                enduser = new Enduser();
                enduser.seteDepartment(eDepartmentXPathExpression.evaluate(rowNode));
                enduser.seteFirstname(eFirstnameXPathExpression.evaluate(rowNode));
                enduser.seteHomephone(eHomephoneXPathExpression.evaluate(rowNode));
                enduser.seteLastname(eLastnameXPathExpression.evaluate(rowNode));
                enduser.seteMailid(eMailidXPathExpression.evaluate(rowNode));
                enduser.seteManager(eManagerXPathExpression.evaluate(rowNode));
                enduser.seteMobile(eMobileXPathExpression.evaluate(rowNode));
                enduser.setePkid(ePkidXPathExpression.evaluate(rowNode));
                enduser.seteTelephonenumber(eTelephonenumberXPathExpression.evaluate(rowNode));
                enduser.seteTitle(eTitleXPathExpression.evaluate(rowNode));
                enduser.setnDnorpattern(nDnorpatternXPathExpression.evaluate(rowNode));
                enduser.setRpName(rpNameXpathExpression.evaluate(rowNode));

                dn = new Dn();
                dn.setCfdCfadestination(dn_cfdCfadestinationXPathExpression.evaluate(rowNode));
                dn.setCfdCfavoicemailenabled(dn_cfdCfavoicemailenabledXPathExpression.evaluate(rowNode));
                dn.setdName(dn_dNameXPathExpression.evaluate(rowNode));
                dn.setePkid(ePkidXPathExpression.evaluate(rowNode));
                dn.setnDnorpattern(dn_nDnorpatternXPathExpression.evaluate(rowNode));
                dn.setRpName(dn_rpNameXpathExpression.evaluate(rowNode));

                enduserDn.setEnduser(enduser);
                enduserDn.setDn(dn);

                endusers.add(enduserDn);
            }
        }
        catch(Exception e)
        {
            logger.error(" There was an issue parsing the xml coming back from cucm... please review it, rowNode = {}, error = {}, cause = {} ",
                    new Object[]{ rowNode, e.getMessage(), e.getCause() });
        }
        return endusers;
    }




    //We parse response from cucm to create the list of end users
    public List<Enduser> processEndUserResponse(Document endUserExtMobilityAndDNsQueryResponse) throws XPathExpressionException {

        // The set drops duplicate rows only as far as Enduser's equals and hashCode treat them as
        // equal. The returned list follows the set's iteration order, not the document order.
        HashSet<Enduser> endusersSet = new HashSet<>();
        List<Enduser> endusers = new ArrayList<>();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(endUserExtMobilityAndDNsQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;

        Enduser enduser = null;

        try {
            for (int i = 0; i < rowNodeList.getLength(); i++) {

                rowNode = rowNodeList.item(i);
                // Detaching the row changes the caller's Document: a later //row evaluation on it
                // no longer finds this row. The relative child lookups below still work on the
                // detached node.
                rowNode.getParentNode().removeChild(rowNode);
                enduser = new Enduser();
                enduser.seteDepartment(departmentXPathExpression.evaluate(rowNode));
                enduser.seteFirstname(firstnameXPathExpression.evaluate(rowNode));
                enduser.seteHomephone(homephoneXPathExpression.evaluate(rowNode));
                enduser.seteLastname(lastnameXPathExpression.evaluate(rowNode));
                enduser.seteMailid(mailidXPathExpression.evaluate(rowNode));
                enduser.seteManager(managerXPathExpression.evaluate(rowNode));
                enduser.seteMobile(mobileXPathExpression.evaluate(rowNode));
                enduser.setePkid(ePkidXPathExpression_.evaluate(rowNode));
                enduser.seteTelephonenumber(telephonenumberXPathExpression.evaluate(rowNode));
                enduser.seteTitle(titleXPathExpression.evaluate(rowNode));
                enduser.setnDnorpattern(nropatternXPathExpression.evaluate(rowNode));
                // The plain partition column is stored as the route partition name, and
                // dnorpattern as the directory number pattern, matching the fields the e_ queries
                // fill.
                enduser.setRpName(partitionXPathExpression.evaluate(rowNode));

                endusersSet.add(enduser);
            }
        }
        catch(Exception e)
        {
            logger.error(" There was an issue parsing the xml coming back from cucm... please review it, rowNode = {}, error = {}, cause = {} ",
                    new Object[]{ rowNode, e.getMessage(), e.getCause() });
        }
        
    	// If an exception stopped the loop, the users collected before the failing row are still
    	// returned here.
    	return new ArrayList<>(endusersSet);
    }
       
    //We parse response from cucm to create the directoryEntry
    public DirectoryEntry processEndUserResponse(Node rowNode, Hashtable<String, Device> epkidDevice, Long providerId) throws XPathExpressionException {

        // Builds one DirectoryEntry from a row taken from getEndUserResponse. It returns null only
        // when the pkid cannot be evaluated; every other field falls back to an empty string on an
        // XPath error. The extension comes from epkidDevice when a device line exists for this
        // provider and pkid.
        DirectoryEntry directoryEntry = new DirectoryEntry();
        // The row is detached before anything else, so it is gone from the Document even when this
        // method returns null.
        rowNode.getParentNode().removeChild(rowNode);
        // Strips every character except letters, digits, @ . _ - + * ( ) : and space. Only mail,
        // home phone, mobile and the fallback telephone number pass through it; names, department,
        // manager and title do not.
        String regex ="[^a-zA-Z0-9@._\\-+*(): ]";
        
        try {
            String epkid = ePkidXPathExpression_.evaluate(rowNode);
            directoryEntry.setePkid(epkid);
        } catch (XPathExpressionException xpee) {
            logger.error(" Error getting epkid cannot be evaluated {} {} {} ", new Object[] { rowNode.toString(), xpee.getMessage(), xpee.getCause() });
            logger.error(rowNode.toString());
            // Callers must handle a null result here; no partial entry is returned.
            return null;
        }

        //We create the directory entry
        try {
            String department = departmentXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, department: " + department);
            directoryEntry.setDepartment(department.replace("'", "\'"));
        } catch (XPathExpressionException e) {
            logger.error(" Department cannot be parsed, continue with empty {} {} {} ", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setDepartment("");
        }
        try {
        	String mail = mailidXPathExpression.evaluate(rowNode);
        	logger.info("Original xnode value, mail: " + mail);
        	// unaccent runs before the filter so an accented letter keeps its base letter: José
        	// becomes Jose, whereas the filter alone would drop the é and give Jos.
        	mail = unaccent(mail);
            mail = mail.replaceAll(regex, "");
        	logger.info("Normalized xnode value, mail: " + mail);
            directoryEntry.setEmail(mail);
        } catch (XPathExpressionException e) {
            logger.error(" Mail cannot be parsed, continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });

            directoryEntry.setEmail("");
        }
        try {
            String firstName = firstnameXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, first name: " + firstName);
            directoryEntry.setFirstName(firstName.replace("'", "\'"));
        } catch (XPathExpressionException e) {
            logger.error(" firstName cannot be parsed, continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });

            directoryEntry.setFirstName("");
        }
        try {
        	String homePhone = homephoneXPathExpression.evaluate(rowNode);
        	logger.info("Original xnode value, home phone: " + homePhone);
        	homePhone = unaccent(homePhone);
            homePhone = homePhone.replaceAll(regex, "");
            logger.info("Normalized xnode value, home phone: " + homePhone);
            directoryEntry.setHomeNumber(homePhone);
        } catch (XPathExpressionException e) {
            logger.error(" home phone cannot be parsed, continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setHomeNumber("");
        }

        try {
            String lastName = lastnameXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, last name: " + lastName);
            directoryEntry.setLastName(lastName.replace("'", "\'"));
        } catch (XPathExpressionException e) {
            logger.error(" lastName cannot be parsed, continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setLastName("");
        }
        try {
            String manager = managerXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, manager: " + manager);
            directoryEntry.setManager(manager.replace("'", "\'"));
        } catch (XPathExpressionException e) {
            logger.error(" manager cannot be parsed, continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setManager("");
        }
        try {
            String title = titleXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, title: " + title);
            directoryEntry.setTitle(title.replace("'", "\'"));
        } catch (XPathExpressionException e) {
            logger.error(" title cannot be parsed continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setTitle("");
        }
        try {
            String mobile = mobileXPathExpression.evaluate(rowNode);
            logger.info("Original xnode value, mobile: " + mobile);
            mobile = unaccent(mobile);
            mobile = mobile.replaceAll(regex, "");
            logger.info("Normalized xnode value, mobile: " + mobile);
            directoryEntry.setMobileNumber(mobile);
        } catch (XPathExpressionException e) {
            logger.error(" mobile cannot be parsed continue with empty {} {} {}", new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            directoryEntry.setMobileNumber("");
        }

        directoryEntry.setType("AXL");
        // We create the status of the entry
        directoryEntry.setStatus(Status.UNAVAILABLE);

        // We set the extension of the entry
        String dnoPattern = null;
        String telephoneNumber = null;
        try {
            // Device lines are looked up by providerId, a hyphen and the pkid; for example,
            // provider 12 and pkid abc give key 12-abc. A missing key makes get return null and
            // getLine throw, and the catch turns that into a null pattern so the telephone-number
            // fallback runs.
            dnoPattern = epkidDevice.get(providerId + "-" + directoryEntry.getePkid()).getLine();

        } catch (Exception e) {
            dnoPattern = null;
        }
        String primaryExtensionDn = null;
        // Precedence is: a non-empty device line, then the filtered telephonenumber column, then
        // an empty string. Example: with no line and a telephonenumber of 12#34, the filter
        // removes # and the primary extension becomes 1234.
        if ((dnoPattern == null || "".equals(dnoPattern))) {
            // In this case we will use the telephone number
            try {
                telephoneNumber = telephonenumberXPathExpression.evaluate(rowNode);
                telephoneNumber = telephoneNumber.replaceAll(regex, "");
            } catch (XPathExpressionException e) {
                logger.error(
                        " Telephone number cannot be evaluated, from enduser table continue with nropattern {} {} {}",
                        new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
                telephoneNumber = null;
            }
            if ((telephoneNumber != null && !"".equals(telephoneNumber))) {
                primaryExtensionDn = telephoneNumber;
                logger.debug("building the directory with telephone number");
            }
        } else {
            primaryExtensionDn = dnoPattern;
            logger.debug("building the directory with Dnorpattern");
        }

        // Ensures the stored telephone number is never null, so callers can compare it without a
        // null check.
        if (primaryExtensionDn == null)
            primaryExtensionDn = "";

        directoryEntry.setTelephoneNumber(primaryExtensionDn);

        // We set the telephone number view

        String telephoneNumber_view = null;
        // The view value is the raw telephonenumber, without the character filter, so in the
        // example above it stays 12#34. Only when it is empty does the view fall back to
        // primaryExtensionDn, which may be the device line or an empty string.
        try {
            telephoneNumber_view = telephonenumberXPathExpression.evaluate(rowNode);
        } catch (XPathExpressionException e) {
            logger.debug("Telephone number cannot be evaluated, from enduser table continue with nropattern {} {} {}",
                    new Object[] { rowNode.toString(), e.getMessage(), e.getCause() });
            telephoneNumber_view = null;
        }
        if ((telephoneNumber_view == null || (telephoneNumber_view != null && telephoneNumber_view.equals("")))) {
            telephoneNumber_view = primaryExtensionDn; // if we have the
                                                       // telephone number
                                                       // empty then we put the
                                                       // dn
        }
        directoryEntry.setTelephoneNumber_view(telephoneNumber_view);

        return directoryEntry;
    }

    /**
     * NFD splits an accented character into a base letter plus combining marks, and removing all
     * non-ASCII characters then drops those marks. Scripts with no ASCII base letter, such as
     * Cyrillic or CJK, are removed entirely.
     */
    private String unaccent(String src) {
    	return Normalizer.normalize(src, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }
	/**
	 * Returns the raw row list for callers that pass rows one at a time to
	 * processEndUserResponse(Node, ...). Those calls detach each row, so evaluate this first; a
	 * second call after processing returns only the rows not yet handled.
	 */
	public NodeList getEndUserResponse(Document endUserExtMobilityAndDNsQueryResponse) throws XPathExpressionException {

		NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(endUserExtMobilityAndDNsQueryResponse, XPathConstants.NODESET);		
	
    	return rowNodeList;
    }
	

    // We parse the response from cucm into the list of device lines
    public List<Dn> processExtMobDNsUnionHardDNsQueryResponse(Document endUserExtMobilityAndDNsQueryResponse)
            throws XPathExpressionException {

        // Builds one Dn per row of the combined extension-mobility and hard-line response. Like
        // the other list methods, it stops at the first failing row, logs it and returns what it
        // has so far.
        List<Dn> devices = new ArrayList<>();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(endUserExtMobilityAndDNsQueryResponse,
                XPathConstants.NODESET);
        Node rowNode = null;

        Dn dn = null;

        try {
            for (int i = 0; i < rowNodeList.getLength(); i++) {

                rowNode = rowNodeList.item(i);
                // Detaches each row as it is read, so the caller's Document loses every row
                // processed here.
                rowNode.getParentNode().removeChild(rowNode);

                dn = new Dn();

                // The call-forward destination comes from the dn_cfd_cfadestination column, while
                // the other fields use this response's unprefixed column names.
                dn.setCfdCfadestination(dn_cfdCfadestinationXPathExpression.evaluate(rowNode));
                dn.setdName(deviceNameXPathExpression.evaluate(rowNode));
                dn.setePkid(ePkidXPathExpression_.evaluate(rowNode));
                dn.setnDnorpattern(nropatternXPathExpression.evaluate(rowNode));
                dn.setRpName(partitionXPathExpression.evaluate(rowNode));
                dn.setDevicePkid(devicePkidXPathExpression.evaluate(rowNode));
                devices.add(dn);
            }
        }
        catch(Exception e)
        {
            logger.error(" There was an issue parsing the xml coming back from cucm... please review it, rowNode = {}, error = {}, cause = {} ",
                    new Object[]{ rowNode, e.getMessage(), e.getCause() });
        }
        return devices;
    }

    /**
     * Row source for the per-row Device methods below; because they detach rows, evaluate it once
     * before processing rather than after.
     */
    public NodeList getExtMobDNsUnionHardDNsQueryResponse(Document endUserExtMobilityAndDNsQueryResponse)
            throws XPathExpressionException {
            NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(endUserExtMobilityAndDNsQueryResponse,
                    XPathConstants.NODESET);
            return rowNodeList;

    }  
    
    public Device processExtMobDNsUnionHardDNsQueryResponse(Node rowNode)
            throws XPathExpressionException {

        // Unlike the list methods, a failure here still returns the Device, filled up to the field
        // that failed, never null. The row is detached first, so it has left the Document even
        // then.
        Device device = new Device();
        try {
            rowNode.getParentNode().removeChild(rowNode);
            device.setePkid(ePkidXPathExpression_.evaluate(rowNode));
            device.setLine(nropatternXPathExpression.evaluate(rowNode));
            String name = deviceNameXPathExpression.evaluate(rowNode);
            name = name.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setName(name);
            String partition = partitionXPathExpression.evaluate(rowNode);
            partition = partition.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setPartition(partition);
            String devicePool = devicepoolXPathExpression.evaluate(rowNode);
            devicePool = devicePool.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setDevicePool(devicePool);
            device.setDevicePkid(devicePkidXPathExpression.evaluate(rowNode));
            device.setStatus(Status.UNAVAILABLE);
        }
        catch(Exception e)
        {
            logger.error(" There was an issue parsing the xml coming back from cucm... please review it {} {}", rowNode!=null?rowNode.toString():"null", e.getMessage());
        }
        return device;
    }    
    
    // Rows past 250, or rows that fail to parse, get placeholder device values
    public Device processExtMobDNsUnionHardDNsQueryResponseTuneada(Node rowNode, Integer count)
            throws XPathExpressionException {

        // Reads a row like processExtMobDNsUnionHardDNsQueryResponse(Node), but appends the
        // caller's count to the pkid, name and device pkid. Example: count 7 with pkid p and name
        // n gives pkid p_7 and name n_7. For counts above 250 the row is neither read nor detached
        // and placeholder values are used instead.
        Device device = new Device();
        try {
        	// The limit is inclusive: count 250 is parsed from the row, and 251 gets placeholders.
        	if(count<=250) {	
	            rowNode.getParentNode().removeChild(rowNode);        		            	
	        	
	            device.setePkid(ePkidXPathExpression_.evaluate(rowNode)+ "_" +count);
	            device.setLine(nropatternXPathExpression.evaluate(rowNode));
	            String name = deviceNameXPathExpression.evaluate(rowNode);
	            name = name.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setName(name + "_" +count);
	            String partition = partitionXPathExpression.evaluate(rowNode);
	            partition = partition.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setPartition(partition);
	            String devicePool = devicepoolXPathExpression.evaluate(rowNode);
	            devicePool = devicePool.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setDevicePool(devicePool);
	            device.setDevicePkid(devicePkidXPathExpression.evaluate(rowNode)+ "_" +count);
	            device.setStatus(Status.UNAVAILABLE);
        	}
        	else {
        		logger.debug("There was an issue parsing the xml coming back from cucm... please review it");
	            device.setePkid("pkidTemp_" +count);
	            device.setLine(count.toString());
	            String name = "DEVICETemp_" + count;
	            name = name.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setName(name + "_" +count);
	            String partition = "Temp_" + count;	            
	            partition = partition.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setPartition(partition);
	            String devicePool = "Temp_" + count;
	            devicePool = devicePool.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
	            device.setDevicePool(devicePool);
	            device.setDevicePkid("devicepkidTemp_" +count);
	            device.setStatus(Status.UNAVAILABLE);
        	}
        }
        catch(Exception e)
        {
            // A failure within the first 250 rows also ends in the placeholder values for this
            // count, overwriting any fields already set, even though the row may already be
            // detached.
            logger.error(" There was an issue parsing the xml coming back from cucm... please review it {} {}", rowNode!=null?rowNode.toString():"null", e.getMessage());
            device.setePkid("pkidTemp_" +count);
            device.setLine(count.toString());
            String name = "DEVICETemp_" + count;
            name = name.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setName(name + "_" +count);
            String partition = "Temp_" + count;	            
            partition = partition.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setPartition(partition);
            String devicePool = "Temp_" + count;
            devicePool = devicePool.replaceAll("^" + "[a-zA-Z0-9 ]*" + "$ ", "");
            device.setDevicePool(devicePool);
            device.setDevicePkid("devicepkidTemp_" +count);
            device.setStatus(Status.UNAVAILABLE);
        }
            
        return device;
    }       

    /**
     * Adds one entry per row from the directorynumber column in document order; missing columns
     * become empty strings, and duplicate numbers are kept.
     */
    public List<String> processVoiceMailNumbersQuery(Document voiceMailNumbersQueryResponse) throws XPathExpressionException {

        List<String> voiceMailNumbers = new ArrayList<>();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(voiceMailNumbersQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;

        for (int i = 0; i < rowNodeList.getLength(); i++) {
            rowNode = rowNodeList.item(i);
            voiceMailNumbers.add(voiceMailXPathExpression.evaluate(rowNode));
        }

        return voiceMailNumbers;
    }

    /**
     * A null or empty input yields an empty Departments. Otherwise each name becomes one
     * Department in iteration order, with duplicates included.
     */
    public Departments buildDepartmentsFromQueryResponse(Collection<String> departmentNamesByProviderId) {

        Collection<Department> departments = new ArrayList<>();

        if(CollectionUtils.isNotEmpty(departmentNamesByProviderId)) {

            for(String departmentName:departmentNamesByProviderId) {

                departments.add(new Department(departmentName));
            }
        }

        return new Departments(departments);
    }

    /**
     * True when the response holds at least one row element anywhere; the rows' contents are not
     * inspected.
     */
    public boolean hasExtensionMobilityResponse(Document extensionMobilityQueryResponse) throws XPathExpressionException {

        MultiMap map = new MultiValueMap();

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(extensionMobilityQueryResponse, XPathConstants.NODESET);
        Node rowNode = null;


        return rowNodeList.getLength() > 0;
    }   


    /**
     * Collects the devicename of each row in document order, keeping duplicates and empty values;
     * extMobDnProcess below does the same for the extension-mobility response.
     */
    public Collection<String> harDnResponseProcess(Document harDnResponse) throws XPathExpressionException {
        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(harDnResponse, XPathConstants.NODESET);
        Node rowNode = null;
        Collection<String> devices = new ArrayList<>();
        for (int i = 0; i < rowNodeList.getLength(); i++) {
            rowNode = rowNodeList.item(i);
            devices.add(deviceNameXPathExpression.evaluate(rowNode));
        }
        return devices;

    }

    public Collection<String> extMobDnProcess(Document extMobResponse) throws XPathExpressionException {

        NodeList rowNodeList = (NodeList) rowXPathExpression.evaluate(extMobResponse, XPathConstants.NODESET);
        Node rowNode = null;
        Collection<String> devices = new ArrayList<>();
        for (int i = 0; i < rowNodeList.getLength(); i++) {
            rowNode = rowNodeList.item(i);
            devices.add(deviceNameXPathExpression.evaluate(rowNode));
        }
        return devices;

    }

    /**
     * Only lastChangeId, queueId and providerId are set. With several queueInfo elements the last
     * one wins; with none, the tracker comes back with none of these set, providerId included. A
     * non-numeric or empty lastChangeId makes Long.valueOf throw NumberFormatException to the
     * caller.
     */
    public TrackCUCMDataChange changeNotificationHeaderResponseProcess(Document listChangeResponse, Long providerId) throws XPathExpressionException {
        NodeList rowNodeList = (NodeList) queueInfoXPathExpression.evaluate(listChangeResponse, XPathConstants.NODESET);
        Node rowNode = null;
        String[] queueInfo = new String[2];
        TrackCUCMDataChange trackCUCMDataChange = new TrackCUCMDataChange();

        for (int i = 0; i < rowNodeList.getLength(); i++) {
            rowNode = rowNodeList.item(i);
            // Set lastChange ID and Queue ID for change Tracker
            trackCUCMDataChange.setLastChangeId(Long.valueOf(queueInfo_lastChangeIdXPathExpression.evaluate(rowNode)));
            trackCUCMDataChange.setQueueId(queueInfo_queueIdXPathExpression.evaluate(rowNode));
            trackCUCMDataChange.setProviderId(providerId);

        }
        return trackCUCMDataChange;

    }


    /**
     * Builds one Change per change element, mapping the single-letter action code to a word and,
     * for changes without doGet, collecting the changed fields by tag name.
     */
    public List<Change> listChangesResponseProcess(Document listChangeResponse) throws XPathExpressionException {
        NodeList changeNodeList = (NodeList) changeXPathExpression.evaluate(listChangeResponse, XPathConstants.NODESET);

        Node changeNode = null;
        List<Change> changeList = new ArrayList<>();

        for (int i = 0; i < changeNodeList.getLength(); i++) {
            changeNode = changeNodeList.item(i);
            Change change = new Change();
            String type = (String) change_type_attr_XPathExpression.evaluate(changeNode, XPathConstants.STRING);
            String uuid = (String) change_uuid_attr_XPathExpression.evaluate(changeNode, XPathConstants.STRING);
            String changeAction = (String) change_actionXPathExpression.evaluate(changeNode, XPathConstants.STRING);
            // A node-set evaluated as a boolean is true whenever a doGet child exists, whatever
            // its text. When it is true, the changed-field map is not built and keeps Change's
            // default.
            Boolean doGet = (Boolean) change_doGetXPathExpression.evaluate(changeNode, XPathConstants.BOOLEAN);

            String action = "";

            // Codes other than a, u and r leave the action as an empty string; the evaluation
            // above never returns null, so the switch always receives a string.
            switch (changeAction) {
                case "a":
                    action = "ADD";
                    break;
                case "u":
                    action = "UPDATE";
                    break;
                case "r":
                    action = "REMOVE";
                    break;
            }
            change.setAction(action);
            change.setObjectType(type);
            change.setObjectId(uuid);
            change.setFullObjectSyncNeeded(doGet);

            if (!doGet) {
                HashMap<String, String> changeFieldMap = new HashMap<>();
                // .//changedTag searches all descendants of this change, not only its direct
                // children. If a field name repeats, the later tag's text overwrites the earlier
                // one in the map.
                NodeList changeTagNodeList = (NodeList) change_changedTagXPathExpression.evaluate(changeNode, XPathConstants.NODESET);
                for (int j = 0; j < changeTagNodeList.getLength(); j++) {
                    Node changeTagNode = changeTagNodeList.item(j);
                    String fieldNameChanged = (String) changedTag_name_attr_XPathExpression.evaluate(changeTagNode, XPathConstants.STRING);
                    String fieldValueChanged = changeTagNode.getTextContent();
                    changeFieldMap.put(fieldNameChanged, fieldValueChanged);
                }
                change.setObjectFieldChanged(changeFieldMap);
            }
            // Duplicate detection relies on Change.equals and is a linear scan per change, so the
            // list keeps first occurrences in document order.
            if (!changeList.contains(change)) { changeList.add(change);}
        }
        return changeList;
    }


    /* Call Queuing XPATH processors */

    public String processOpenSessionQueueCallsResponse(Document openSessionResponse) throws XPathExpressionException {
        // Returns the string value of the first SessionHandle in document order, or an empty
        // string when the response has none.
        String openSession = (String) openSessionXPathExpression.evaluate(openSessionResponse, XPathConstants.STRING);
        return openSession;

    }

    public boolean processAddCounterQueueCallsResponse(Document addCounterResponse) throws XPathExpressionException {
        boolean isAddedCounterSuccess = false;
        // Success means only that a PerfmonAddCounterResponse element exists somewhere in the
        // response; its content is not checked.
        Node node = (Node) addCounterXPathExpression.evaluate(addCounterResponse, XPathConstants.NODE);
        if (node != null){
            isAddedCounterSuccess = true;
        }
        return isAddedCounterSuccess;
    }

    public HashMap<String, Integer> processCollectionSessionDataQueueCallsResponse(Document collectionSessionDataResponse) throws XPathExpressionException {

        // Maps each item's counter name, shortened to its last path segment, to its integer value.
        HashMap<String, Integer> dataMap = new HashMap<>();
        NodeList collectionSessionDataNodeList = (NodeList) collectionSessionDataXPathExpression.evaluate(collectionSessionDataResponse, XPathConstants.NODESET);
        Node sessionDataNode = null;

        for (int i = 0; i < collectionSessionDataNodeList.getLength(); i++) {
            sessionDataNode = collectionSessionDataNodeList.item(i);
            String name = (String) sessionDataNameXPathExpression.evaluate(sessionDataNode, XPathConstants.STRING);
            // The name is cut after its last backslash, so a\b\c becomes c, and a name with no
            // backslash is kept whole. Different paths ending in the same segment overwrite each
            // other in the map.
            int index = name.lastIndexOf('\\');
            if (index != -1) {
                name = name.substring(index + 1);
            }
            String value = (String) sessionDataValueXPathExpression.evaluate(sessionDataNode, XPathConstants.STRING);
            // Integer.valueOf throws NumberFormatException on an empty or non-integer value such
            // as 3.5, which aborts the whole method and discards the entries already parsed.
            dataMap.put(name, Integer.valueOf(value));
        }

        return dataMap;
    }
}
