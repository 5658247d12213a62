/*
 * Builds SQL SELECT text over the device, directory-number (numplan), end-user, route-partition,
 * call-forward and extension-mobility tables, and one XML fragment that asks for changes from a
 * queue starting at a given change id. The class executes nothing: each method makes its own
 * StringBuilder, appends fixed clauses, adds caller values where needed and returns the finished
 * text. Caller strings placed inside quoted literals go through escapeSqlLiteral first. Paging
 * integers are concatenated directly. The injected typeproducts property is the only state the
 * methods share, and only buildExtMobDNsUnionHardDNsQuery reads it. Many queries alias their
 * columns with the same prefixes, such as e_pkid, d_name, n_dnorpattern and rp_name, so their
 * results share column names. No method depends on another having been called first.
 */
package com.midator.platform.services.axl_query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean under the explicit name "axlQueryBuilder". Injection by that name
 * therefore finds it even if the class is renamed.
 */
@Component("axlQueryBuilder")
public class AxlQueryBuilder {
    /**
     * Filled from the aco.device.filter.typeproducts property. Its text is pasted verbatim between
     * the parentheses of a NOT IN clause in each of the three branches of
     * buildExtMobDNsUnionHardDNsQuery, so it must already be valid SQL list syntax. A null, empty
     * or whitespace-only value makes those clauses disappear.
     */
    @Value("${aco.device.filter.typeproducts}")
    private String typeproducts;

    /**
     * Template for the change-request fragment. %1$s receives the queue id inside a single-quoted
     * XML attribute and %2$s receives the starting change id as element text. The watched object
     * list is fixed to Phone and User.
     */
    private static final String CHANGE_OBJECT_LIST = "<startChangeId queueId='%1$s'>%2$s</startChangeId><objectList>" +
            "<object>Phone</object>" +
            "<object>User</object>" +
            "</objectList>";

    // Doubles single quotes so a value can be embedded safely in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value passes through as null, and String.format then renders it as the four
        // letters null inside the quotes. For example, a device name of O'Brien becomes O''Brien,
        // so the quoted literal stays closed where intended.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns a UNION of two selects with the same ten columns. The first lists lines on devices
     * that are tied to an end user through enduserdevicemap, tagged extension_mobility 0. The
     * second lists lines of the profile currently logged in on a physical device through
     * extensionmobilitydynamic, tagged 1. Because it is UNION rather than UNION ALL, identical
     * rows from both branches collapse into one.
     */
    public String buildDeviceAndLinesQuery(String telephoneNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        // The where clause tests edm.fkenduser although enduserdevicemap is left-joined. Rows for
        // devices with no mapped user therefore drop out, as do rows whose user key is an empty
        // string.
        stringBuilder.append("select ")
                .append("edm.fkenduser as e_pkid, ")
                .append("e.firstname as e_firstname, ")
                .append("e.lastname as e_lastname, ")
                .append("d.name as d_name, ")
                .append("n.dnorpattern as n_dnorpattern, ")
                .append("rp.name as rp_name, ")
                .append("cfd.cfadestination as cfd_cfadestination, ")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled, ")
                .append("0 as extension_mobility ")
                .append("from ")
                .append("device as d ")
                .append("join devicenumplanmap as dnm on dnm.fkdevice = d.pkid ")
                .append("join numplan as n on dnm.fknumplan = n.pkid ")
                .append("left join routepartition  as rp on n.fkroutepartition = rp.pkid ")
                .append("left join enduserdevicemap as edm on edm.fkdevice = d.pkid ")
                .append("left join enduser as e on edm.fkenduser = e.pkid ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid ")
                .append("where ")
                .append("d.tkclass = 1 ")
                .append("and d.tkdeviceprofile = 0 ")
                .append("and edm.fkenduser is not NULL ")
                .append("and not edm.fkenduser like '' ");
        // The number filter is a substring match. For "2001", the %% escapes in the format yield
        // the text and n.dnorpattern like '%2001%' . A null or empty number adds no filter, and
        // every qualifying line is listed.
        if (telephoneNumber != null && !"".equals(telephoneNumber)) {
            stringBuilder.append(String.format("and n.dnorpattern like '%%%s%%' ", escapeSqlLiteral(telephoneNumber)));
        }
        // This branch must keep the same column count and order as the first one, including the
        // constant extension_mobility column, or the UNION fails. d1 is the physical device whose
        // class and profile flag are checked and whose name is reported, while the lines are read
        // from d2, the profile logged in on it.
        stringBuilder.append("union ")
                .append("select ")
                .append("emd.fkenduser as e_pkid, ")
                .append("e.firstname as e_firstname, ")
                .append("e.lastname as e_lastname, ")
                .append("d1.name as d_name, ")
                .append("n.dnorpattern as n_dnorpattern, ")
                .append("rp.name as rp_name, ")
                .append("cfd.cfadestination as cfd_cfadestination, ")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled, ")
                .append("1 as extension_mobility ")
                .append("from ")
                .append("extensionmobilitydynamic as emd ")
                .append("join device as d1 on emd.fkdevice = d1.pkid ")
                .append("join device as d2 on emd.fkdevice_currentloginprofile = d2.pkid ")
                .append("join devicenumplanmap as dnm on dnm.fkdevice = d2.pkid ")
                .append("join numplan as n on dnm.fknumplan = n.pkid ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid ")
                .append("left join enduser as e on emd.fkenduser = e.pkid ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid ")
                .append("where ")
                .append("d1.tkclass = 1 ")
                .append("and d1.tkdeviceprofile = 0 ")
                .append("and emd.fkenduser is not NULL ");
        // The filter is repeated because each UNION branch has its own where clause. Dropping
        // either copy would let that branch return all of its lines while the other stays
        // filtered.
        if (telephoneNumber != null && !"".equals(telephoneNumber)) {
            stringBuilder.append(String.format("and n.dnorpattern like '%%%s%%' ", escapeSqlLiteral(telephoneNumber)));
        }
        // The ORDER BY names the aliases of the first select and sorts the combined result, first
        // by number and then by device name.
        stringBuilder.append("order by n_dnorpattern, d_name");

        return stringBuilder.toString();
    }

    /**
     * Lists lines on devices of the same class and profile flag as the device queries above. The
     * inner join to endusernumplanmap keeps only numbers associated with an end user, and that
     * user's key becomes e_pkid. No user names, no number filter and no ordering are included.
     */
    public String buildDNsQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ")
                .append("enm.fkenduser as e_pkid,")
                .append("d.name as d_name,")
                .append("n.dnorpattern as n_dnorpattern,")
                .append("rp.name as rp_name,")
                .append("cfd.cfadestination as cfd_cfadestination,")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled ")
                .append("from ")
                .append("device as d ")
                .append("join devicenumplanmap as dnm on dnm.fkdevice = d.pkid ")
                .append("join numplan as n on dnm.fknumplan = n.pkid ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid ")
                .append("join endusernumplanmap as enm on enm.fknumplan = n.pkid ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid ")
                .append("where ")
                .append("d.tkclass = 1 ")
                .append("and d.tkdeviceprofile = 0");
        return stringBuilder.toString();
    }

    /**
     * Returns the same six columns as buildDNsQuery, but from extension mobility logins. d_name is
     * the physical device d1, while the numbers and partitions come from the logged-in profile d2.
     * Each row's e_pkid is the logged-in user, and callforwarddynamic stays a left join, so lines
     * without a call-forward row still appear with null forwarding columns.
     */
    public String buildExtensionMobilityDNsQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ")
                .append("emd.fkenduser as e_pkid,")
                .append("d1.name as d_name,")
                .append("n.dnorpattern as n_dnorpattern,")
                .append("rp.name as rp_name,")
                .append("cfd.cfadestination as cfd_cfadestination,")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled ")
                .append("from ")
                .append("extensionmobilitydynamic as emd ")
                .append("join device as d1 on emd.fkdevice = d1.pkid ")
                .append("join device as d2 on emd.fkdevice_currentloginprofile = d2.pkid ")
                .append("join devicenumplanmap as dnm on dnm.fkdevice = d2.pkid ")
                .append("join numplan as n on dnm.fknumplan = n.pkid ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid ")
                .append("where ")
                .append("d1.tkclass = 1 ")
                .append("and d1.tkdeviceprofile = 0 ");
        return stringBuilder.toString();
    }

    /**
     * Every end user appears because all the joins are left joins. A user without numbers yields
     * one row with null n_dnorpattern and rp_name, and a user with three associated numbers yields
     * three rows.
     */
    public String buildEnduserQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ")
                .append("e.pkid as e_pkid,")
                .append("e.firstname as e_firstname,")
                .append("e.lastname as e_lastname,")
                .append("e.telephonenumber as e_telephonenumber,")
                .append("e.mobile as e_mobile,")
                .append("e.homephone as e_homephone,")
                .append("e.department as e_department,")
                .append("e.manager as e_manager,")
                .append("e.title as e_title,")
                .append("e.mailid as e_mailid,")
                .append("n.dnorpattern as n_dnorpattern,")
                .append("rp.name as rp_name ")
                .append("from ")
                .append("enduser as e ")
                .append("left join endusernumplanmap as enm on enm.fkenduser = e.pkid ")
                .append("left join numplan as n on enm.fknumplan = n.pkid ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid ");
        return stringBuilder.toString();
    }

    /**
     * Starts from numplan, reaches D1 (the device that owns the number), then the login record in
     * which D1 is the current login profile. The INNER JOIN to D2, the physical device, keeps only
     * numbers of profiles that are logged in somewhere. upd carries the profile's name, d_name the
     * physical device's name, and every row is tagged extension_mobility 1.
     */
    public String buildExtensionMobilityQuery(String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("D1.name AS upd, ")
                .append("enduser.firstname as e_firstname, ")
                .append("enduser.lastname as e_lastname,")
                .append("numplan.dnorpattern as n_dnorpattern, ")
                .append("D2.name as d_name, ")
                .append("routepartition.name AS rp_name, ")
                .append("numplan.tkpatternusage, ")
                .append("typepatternusage.name as lineusagetype, ")
                .append("1 as extension_mobility ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device D1 ON D1.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN extensionmobilitydynamic ON extensionmobilitydynamic.fkdevice_currentloginprofile = D1.pkid ")
                .append("INNER JOIN device D2 ON D2.pkid = extensionmobilitydynamic.fkdevice ")
                .append("LEFT JOIN enduser ON enduser.pkid = extensionmobilitydynamic.fkenduser ")
                .append("LEFT JOIN routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN  typepatternusage on numplan.tkpatternusage = typepatternusage.enum ")
                .append("WHERE ")
                .append("D2.tkclass=1 ")
                .append("and D2.tkdeviceprofile = 0 ");

        // The device name must match exactly; no wildcard is added. For a device named SEP001122,
        // the clause becomes AND D2.name = 'SEP001122' .
        stringBuilder.append(String.format("AND D2.name = '%s' ", escapeSqlLiteral(deviceName)));

        return stringBuilder.toString();
    }

    /**
     * Lists the lines of one named device whose model has a productsupportsfeature row with the
     * value '15', and excludes numbers whose tkpatternusage is 2. Because the where clause tests
     * productsupportsfeature columns, its left join acts as a filter: a device whose model lacks
     * that row returns nothing. DISTINCT folds rows that the joins would otherwise repeat.
     */
    public String buildDeviceWithExtensionMobilityQuery(String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("distinct device.tkmodel, ")
                .append("device.name AS d_name, ")
                .append("numplan.dnorpattern AS n_dnorpattern,  ")
                .append("productsupportsfeature.tksupportsfeature, ")
                .append("productsupportsfeature.tkmodel, ")
                .append("routepartition.name AS rp_name, ")
                .append("devicenumplanmap.numplanindex, ")
                .append("numplan.tkpatternusage, ")
                .append("typepatternusage.name as lineusagetype, ")
                .append("1 as extension_mobility ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device ON device.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN productsupportsfeature ON productsupportsfeature.tkmodel = device.tkmodel ")
                .append("LEFT JOIN  routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN  typepatternusage on numplan.tkpatternusage = typepatternusage.enum ")
                .append("WHERE ")
                .append("productsupportsfeature.tksupportsfeature='15' ")
                .append("AND device.tkclass = 1 ")
                .append("AND device.tkdeviceprofile = 0 ")
                .append("AND numplan.tkpatternusage != 2 ");
        // The name is matched exactly after escaping.
        stringBuilder.append(String.format("AND device.name = '%s' ", escapeSqlLiteral(deviceName)));
        // Sorting by numplanindex first returns the lines in the device's line-slot order, with
        // device name and number only breaking ties.
        stringBuilder.append("ORDER BY devicenumplanmap.numplanindex, device.name, numplan.dnorpattern");

        return stringBuilder.toString();
    }

    /**
     * Returns the same columns and joins as buildDeviceWithExtensionMobilityQuery, with two
     * differences: the constant column is extension_mobility 0, and there is no tkpatternusage
     * filter, so numbers of every pattern usage are kept.
     */
    public String buildDeviceNoExtensionMobilityQuery(String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("distinct device.tkmodel, ")
                .append("device.name AS d_name, ")
                .append("numplan.dnorpattern AS n_dnorpattern,  ")
                .append("productsupportsfeature.tksupportsfeature, ")
                .append("productsupportsfeature.tkmodel, ")
                .append("routepartition.name AS rp_name, ")
                .append("devicenumplanmap.numplanindex, ")
                .append("numplan.tkpatternusage, ")
                .append("typepatternusage.name as lineusagetype, ")
                .append("0 as extension_mobility ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device ON device.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN productsupportsfeature ON productsupportsfeature.tkmodel = device.tkmodel ")
                .append("LEFT JOIN  routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN  typepatternusage on numplan.tkpatternusage = typepatternusage.enum ")
                .append("WHERE ")
                .append("productsupportsfeature.tksupportsfeature='15' ")
                .append("AND device.tkclass = 1 ")
                .append("AND device.tkdeviceprofile = 0 ");
        stringBuilder.append(String.format("and device.name = '%s' ", escapeSqlLiteral(deviceName)));
        stringBuilder.append(" ORDER BY devicenumplanmap.numplanindex, device.name, numplan.dnorpattern");

        return stringBuilder.toString();
    }

    /**
     * Reverse lookup from one exact number to the physical devices on which a profile owning that
     * number is currently logged in. It also gives the device description and the model name
     * resolved through typemodel.enum. The INNER JOIN to D2 drops the number's rows when no such
     * login exists.
     */
    public String buildExtMobLinesForDeviceQuery(String telephoneNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("D1.name AS upd, ")
                .append("enduser.firstname, ")
                .append("enduser.lastname,")
                .append("numplan.dnorpattern as n_dnorpattern, ")
                .append("D2.name as d_name, ")
                .append("D2.description as d_description, ")
                .append("typemodel.name as d_model, ")
                .append("routepartition.name AS rp_name ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device D1 ON D1.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN extensionmobilitydynamic ON extensionmobilitydynamic.fkdevice_currentloginprofile = D1.pkid ")
                .append("INNER JOIN device D2 ON D2.pkid = extensionmobilitydynamic.fkdevice ")
                .append("LEFT JOIN enduser ON enduser.pkid = extensionmobilitydynamic.fkenduser ")
                .append("LEFT JOIN routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN typemodel ON typemodel.enum = D2.tkmodel ")
                .append("WHERE ");
        // This is an exact equality match on the number, unlike the substring LIKE in
        // buildDeviceAndLinesQuery.
        stringBuilder.append(String.format("numplan.dnorpattern = '%s' ", escapeSqlLiteral(telephoneNumber)));

        return stringBuilder.toString();
    }

    /**
     * Finds devices that hold the given number directly, rather than through a logged-in profile.
     * Rows are limited to models that have the '15' feature row.
     */
    public String buildHardDnLinesForDeviceQuery(String telephoneNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("distinct device.tkmodel, ")
                .append("device.name AS d_name, ")
                .append("device.description as d_description, ")
                .append("numplan.dnorpattern AS n_dnorpattern, ")
                .append("productsupportsfeature.tksupportsfeature as tk_supportfeature, ")
                .append("productsupportsfeature.tkmodel as tk_supportfeaturemodel, ")
                .append("routepartition.name AS rp_name, ")
                .append("typemodel.name as d_model ")
                .append("FROM numplan ")
                .append("LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device ON device.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN productsupportsfeature ON productsupportsfeature.tkmodel = device.tkmodel ")
                .append("LEFT JOIN routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN typemodel ON typemodel.enum = device.tkmodel ")
                .append("WHERE ");
        // The number is compared exactly after escaping.
        stringBuilder.append(String.format("numplan.dnorpattern = '%s' ", escapeSqlLiteral(telephoneNumber)));
        // Device profiles are excluded by looking up the class enum through its moniker in
        // typeclass, instead of the literal tkclass = 1 used by the other queries.
        stringBuilder.append("AND productsupportsfeature.tksupportsfeature='15' ")
                .append("AND device.tkclass != " +
                        "(SELECT enum FROM typeclass WHERE moniker = 'CLASS_DEVICE_PROFILE') ");

        return stringBuilder.toString();
    }

    /**
     * Returns the same columns and filters as buildHardDnLinesForDeviceQuery, but selects by exact
     * device name, so it lists every directly held line of that one device.
     */
    public String buildHardDnLinesForDeviceByName(String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("distinct device.tkmodel, ")
                .append("device.name AS d_name, ")
                .append("device.description as d_description, ")
                .append("numplan.dnorpattern AS n_dnorpattern, ")
                .append("productsupportsfeature.tksupportsfeature as tk_supportfeature, ")
                .append("productsupportsfeature.tkmodel as tk_supportfeaturemodel, ")
                .append("routepartition.name AS rp_name, ")
                .append("typemodel.name as d_model ")
                .append("FROM numplan ")
                .append("LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device ON device.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN productsupportsfeature ON productsupportsfeature.tkmodel = device.tkmodel ")
                .append("LEFT JOIN routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("LEFT JOIN typemodel ON typemodel.enum = device.tkmodel ")
                .append("WHERE ");
        // The exact, escaped device name replaces the number condition, and the feature and class
        // conditions that follow are unchanged.
        stringBuilder.append(String.format("device.name = '%s' ", escapeSqlLiteral(deviceName)));
        stringBuilder.append("AND productsupportsfeature.tksupportsfeature='15' ")
                .append("AND device.tkclass != " +
                        "(SELECT enum FROM typeclass WHERE moniker = 'CLASS_DEVICE_PROFILE') ");

        return stringBuilder.toString();
    }

    /**
     * Returns a page of end users, each joined to the derived table dn. dn is the UNION of the
     * extension-mobility line select and the user-associated device line select, the same bodies
     * as buildExtensionMobilityDNsQuery and buildDNsQuery. Both left joins multiply rows: a user
     * with two associated numbers and three dn rows gives six rows.
     */
    public String buildEndUserExtMobilityAndDNsQuery(int skip, int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        // skip and pageSize go straight into the text, so skip 40 with pageSize 20 starts the
        // query as select skip 40 first 20 e.pkid. The page counts joined rows, not distinct
        // users.
        stringBuilder.append("select skip " + skip + " first " + pageSize)
                .append(" e.pkid as e_pkid, ")
                .append("e.firstname as e_firstname, ")
                .append("e.lastname as e_lastname, ")
                .append("e.telephonenumber as e_telephonenumber, ")
                .append("e.mobile as e_mobile, ")
                .append("e.homephone as e_homephone, ")
                .append("e.department as e_department, ")
                .append("e.manager as e_manager, ")
                .append("e.title as e_title, ")
                .append("e.mailid as e_mailid, ")
                .append("n.dnorpattern as n_dnorpattern, ")
                .append("rp.name as rp_name,  ")
                .append("dn.d_name as dn_d_name, ")
                .append("dn.n_dnorpattern as dn_n_dnorpattern, ")
                .append("dn.rp_name as dn_rp_name, ")
                .append("dn.cfd_cfadestination as dn_cfd_cfadestination, ")
                .append("dn.cfd_cfavoicemailenabled as dn_cfd_cfavoicemailenabled ")
                .append("from enduser as e  ")
                .append("left join endusernumplanmap as enm on enm.fkenduser = e.pkid  ")
                .append("left join numplan as n on enm.fknumplan = n.pkid  ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid ")
                .append("left join ( select emd.fkenduser as e_pkid,d1.name as d_name, ")
                .append("n.dnorpattern as n_dnorpattern,rp.name as rp_name, ")
                .append("cfd.cfadestination as cfd_cfadestination, ")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled  ")
                .append("from extensionmobilitydynamic as emd  ")
                .append("join device as d1 on emd.fkdevice = d1.pkid  ")
                .append("join device as d2 on emd.fkdevice_currentloginprofile = d2.pkid  ")
                .append("join devicenumplanmap as dnm on dnm.fkdevice = d2.pkid  ")
                .append("join numplan as n on dnm.fknumplan = n.pkid  ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid  ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid  ")
                .append("where d1.tkclass = 1 and d1.tkdeviceprofile = 0  ")
                .append("union ")
                .append("select enm.fkenduser as e_pkid, ")
                .append("d.name as d_name, ")
                .append("n.dnorpattern as n_dnorpattern,rp.name as rp_name, ")
                .append("cfd.cfadestination as cfd_cfadestination, ")
                .append("cfd.cfavoicemailenabled as cfd_cfavoicemailenabled  ")
                .append("from device as d join devicenumplanmap as dnm on dnm.fkdevice = d.pkid  ")
                .append("join numplan as n on dnm.fknumplan = n.pkid  ")
                .append("left join routepartition as rp on n.fkroutepartition = rp.pkid  ")
                .append("join endusernumplanmap as enm on enm.fknumplan = n.pkid  ")
                .append("left join callforwarddynamic as cfd on cfd.fknumplan = n.pkid  ")
                .append("where d.tkclass = 1 and d.tkdeviceprofile = 0 ) as dn on dn.e_pkid = e.pkid ");

        return stringBuilder.toString();
    }

    /**
     * Returns a page of end-user directory fields, either for every user who has a first or last
     * name or for one user by pkid. The blank check trims ePkid, but the untrimmed value is what
     * goes into the literal. A value of three spaces takes the all-users branch, while "abc " is
     * matched as 'abc '.
     */
    public String buildDirectoryEntriesQuery(int skip, int pageSize, String ePkid) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select skip " + skip + " first " + pageSize)
                .append(" enduser.pkid, enduser.firstname, enduser.lastname, enduser.telephonenumber, enduser.mobile," +
                        " enduser.homephone, enduser.department, enduser.manager, enduser.title, enduser.mailid from enduser ");

        if (ePkid != null && !"".equals(ePkid.trim())) {
            // The parentheses are needed because AND binds tighter than OR. Without them, a user
            // with an empty last name but a first name would match whatever their pkid.
            stringBuilder.append(String.format(" where enduser.pkid = '%s' and (lastName != '' or firstName != '') ", escapeSqlLiteral(ePkid)));
        } else {
            stringBuilder.append(String.format(" where lastName != '' or firstName != '' ", ePkid));
        }
        // skip and first select the page after this ordering, so for a fixed table consecutive
        // calls walk the users in telephone-number order.
        stringBuilder.append(" order by telephonenumber");

        return stringBuilder.toString();
    }

    /**
     * Wraps a three-branch UNION in the derived table bigunion, then sorts and pages the combined
     * rows. Branch one covers devices mapped to end users with their own lines. Branch two covers
     * physical devices carrying an extension mobility login, with the profile's lines and the
     * logged-in user. Branch three covers devices with no enduserdevicemap row at all. The
     * typeproducts exclusion and the optional devicePkid filter are added to each branch
     * separately, while ePkid applies to the first two only.
     */
    public String buildExtMobDNsUnionHardDNsQuery(int skip, int pageSize, String ePkid, String devicePkid) {
        StringBuilder stringBuilder = new StringBuilder();
        // The paging prefix belongs to the outer select, so it counts rows of the whole union
        // after the final ordering, not rows of any single branch.
        stringBuilder.append("select skip " + skip + " first " + pageSize)
                .append(" * from ")
                .append("(select device.pkid as devicePkid, device.name as devicename, enduser.pkid as pkid, routepartition.name as partition, numplan.dnorpattern as dnorpattern, numplan.pkid as numplankey, devicenumplanmap.numplanindex as numplanindex, devicepool.name as devicepoolname from  device LEFT JOIN enduserdevicemap on device.pkid = enduserdevicemap.fkdevice LEFT JOIN enduser on enduserdevicemap.fkenduser = enduser.pkid " +
                        "LEFT JOIN devicenumplanmap ON device.pkid = devicenumplanmap.fkdevice " +
                        "LEFT JOIN numplan ON devicenumplanmap.fknumplan = numplan.pkid " +
                        "LEFT JOIN callforwarddynamic ON callforwarddynamic.fknumplan=numplan.pkid " +
                        "LEFT JOIN routepartition ON numplan.fkroutepartition = routepartition.pkid " +
                        "INNER JOIN devicepool ON device.fkdevicepool = devicepool.pkid " +
                        "where " +
                        " numplan.dnorpattern != '' and device.tkclass =1 and device.tkdeviceprofile =0 and enduser.pkid != '' and device.allowcticontrolflag!='f' and (device.tkdeviceprotocol =0 or device.tkdeviceprotocol =11) " +
                        " \n");

        // StringUtils.isBlank is true for null, empty and whitespace-only text, and in each of
        // those cases the clause is left out. The trailing newline only separates this clause from
        // the next one.
        if(!StringUtils.isBlank(typeproducts)){
            stringBuilder.append("and device.tkproduct NOT IN ("+typeproducts+") \n");
        }

        // Only null skips this filter. An empty string is escaped and appended as device.pkid = ''
        // .
        if (devicePkid != null) {
            stringBuilder.append(String.format(" and device.pkid = '%s' ", escapeSqlLiteral(devicePkid)));
        }
        // A null, empty or whitespace-only ePkid adds no user filter to this branch.
        if (ePkid != null && !"".equals(ePkid.trim())) {
            stringBuilder.append(String.format(" and enduser.pkid = '%s' ", escapeSqlLiteral(ePkid)));
        }
        // The second branch joins with commas and where-clause equalities, which behave as inner
        // joins. A login line therefore needs matching routepartition and callforwarddynamic rows,
        // whereas branch one reaches those tables through LEFT JOINs. Its columns follow the same
        // eight-column order so the UNION lines up.
        stringBuilder.append("union\n" +
                " select d.pkid as devicePkid, d.name as devicename, u.pkid as pkid, routepartition.name as partition,  n.dnorpattern as dnorpattern, n.pkid as numplankey, m.numplanindex as numplanindex, dp.name as devicepoolname from device as d, device as d2, extensionmobilitydynamic as e, devicenumplanmap as m, numplan as n," +
                " enduser as u, callforwarddynamic as cfd, routepartition, devicepool as dp where " +
                " routepartition.pkid = n.fkroutepartition and m.fkdevice=d2.pkid and e.fkdevice=d.pkid " +
                "and n.pkid = m.fknumplan and d2.pkid = e.fkdevice_currentloginprofile and u.pkid = e.fkenduser " +
                "and  cfd.fknumplan = n.pkid and d.tkclass = 1 and d.tkdeviceprofile = 0 and u.pkid != '' and " +
                "dp.pkid = d.fkdevicepool and (d.tkdeviceprotocol =0 or d.tkdeviceprotocol =11) " +
                " \n");
        // The same product exclusion is applied here on the physical device alias d.
        if(!StringUtils.isBlank(typeproducts)){
            stringBuilder.append("and d.tkproduct NOT IN("+typeproducts+") \n");
        }
        // devicePkid is the physical device d; the profile d2 is the one logged in on it.
        if (devicePkid != null) {
            stringBuilder.append(String.format(" and d.pkid = '%s' ", escapeSqlLiteral(devicePkid)));
        }
        // The user filter here is on u, the end user currently logged in through the login record.
        if (ePkid != null && !"".equals(ePkid.trim())) {
            stringBuilder.append(String.format(" and u.pkid = '%s' ", escapeSqlLiteral(ePkid)));
        }
        // The third branch lists devices with no enduserdevicemap row. It fills the pkid column
        // with the constant 'not_enduser_associated' so the row keeps the union's shape. Because
        // no ePkid condition is added here, these rows are still returned when a user key is
        // given, and only devicePkid narrows them.
        stringBuilder.append("union\n" +
                " SELECT device.pkid as devicePkid, device.name as devicename, 'not_enduser_associated' as pkid, routepartition.name as partition, numplan.dnorpattern as dnorpattern, numplan.pkid as numplankey, devicenumplanmap.numplanindex as numplanindex, devicepool.name as devicepoolname FROM device " +
                "LEFT JOIN devicenumplanmap ON device.pkid = devicenumplanmap.fkdevice " +
                "LEFT JOIN numplan ON devicenumplanmap.fknumplan = numplan.pkid " +
                "LEFT JOIN callforwarddynamic ON callforwarddynamic.fknumplan=numplan.pkid " +
                "LEFT JOIN routepartition ON numplan.fkroutepartition = routepartition.pkid " +
                "INNER JOIN devicepool ON device.fkdevicepool = devicepool.pkid " +
                "WHERE numplan.dnorpattern != '' " +
                "and device.tkclass =1 and device.tkdeviceprofile =0 and device.allowcticontrolflag!='f' and (device.tkdeviceprotocol =0 or device.tkdeviceprotocol =11) " +
                "and NOT EXISTS " +
                "(select edmp.fkdevice FROM enduserdevicemap edmp where   edmp.fkdevice = device.pkid) ");
        // The exclusion repeats for the third branch, since each branch has its own where clause.
        if(!StringUtils.isBlank(typeproducts)){
            stringBuilder.append("and device.tkproduct NOT IN ("+typeproducts+") \n");
        }
        // When devicePkid is given, this branch's rows are limited to that device, the same as in
        // the first two branches.
        if (devicePkid != null) {
            stringBuilder.append(String.format(" and device.pkid = '%s' ", escapeSqlLiteral(devicePkid)));
        }
        // Closes the parenthesis opened after * from and names the derived table. The outer ORDER
        // BY refers to its columns through that name.
        stringBuilder.append(") as bigunion\n");
        // Rows come sorted by device name and then by line index, so each device's lines stay
        // together in slot order across pages.
        stringBuilder.append(" order by bigunion.devicename, bigunion.numplanindex ");


        return stringBuilder.toString();
    }

    /**
     * Returns every non-null directory number from voicemessagingpilot, with no ordering.
     */
    public String buildVoiceMailNumbersQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ")
                .append("directorynumber ")
                .append("from ")
                .append("voicemessagingpilot ")
                .append("where ")
                .append("directorynumber is not null ");
        return stringBuilder.toString();
    }

    /**
     * Returns only the names of physical devices on which a profile owning the given number is
     * logged in, using the same numplan, D1, login and D2 join chain as
     * buildExtMobLinesForDeviceQuery.
     */
    public String buildGetDevicesForExtension(String telephoneNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("D2.name as devicename ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device D1 ON D1.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN extensionmobilitydynamic ON extensionmobilitydynamic.fkdevice_currentloginprofile = D1.pkid ")
                .append("INNER JOIN device D2 ON D2.pkid = extensionmobilitydynamic.fkdevice ")
                .append("LEFT JOIN enduser ON enduser.pkid = extensionmobilitydynamic.fkenduser ")
                .append("LEFT JOIN  routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("WHERE ");
        if (telephoneNumber != null && !"".equals(telephoneNumber)) {
            stringBuilder.append(String.format("numplan.dnorpattern = '%s' ", escapeSqlLiteral(telephoneNumber)));
        }

        return stringBuilder.toString();
    }

    /**
     * Returns only the names of devices holding the number directly, using the same feature '15'
     * and non-profile class conditions as buildHardDnLinesForDeviceQuery.
     */
    public String buildGetDeviceHardDnsForExtension(String telephoneNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("device.name AS devicename ")
                .append("FROM ")
                .append("numplan LEFT JOIN devicenumplanmap ON devicenumplanmap.fknumplan = numplan.pkid ")
                .append("LEFT JOIN device ON device.pkid = devicenumplanmap.fkdevice ")
                .append("LEFT JOIN productsupportsfeature ON productsupportsfeature.tkmodel = device.tkmodel ")
                .append("LEFT JOIN  routepartition ON routepartition.pkid = numplan.fkroutepartition ")
                .append("WHERE ");
        // This is an exact, escaped match on the number, with no empty-value check.
        stringBuilder.append(String.format("numplan.dnorpattern = '%s' ", escapeSqlLiteral(telephoneNumber)));
        stringBuilder.append("AND productsupportsfeature.tksupportsfeature='15' ")
                .append("AND device.tkclass != ")
                .append(" (SELECT enum FROM typeclass WHERE moniker = 'CLASS_DEVICE_PROFILE' )");

        return stringBuilder.toString();
    }

    /**
     * Lists the pkid and name of every device pool, with no filter or ordering.
     */
    public String buildGetDevicePool(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ")
                .append("dp.pkid as pkid, dp.name as name ")
                .append("FROM ")
                .append("devicepool dp");

        return stringBuilder.toString();

    }

    /**
     * Fills CHANGE_OBJECT_LIST to ask for Phone and User changes on a queue, starting from a
     * change id.
     */
    public String buildChangeObject(Long lastChangeId, String queueId) {
        StringBuilder stringBuilder = new StringBuilder();
        // lastChangeId must not be null, because toString is called on it below and a null would
        // throw NullPointerException.
        Long newLastChangeId = lastChangeId;
        // The arguments follow the indexed placeholders. queueId "q1" with change id 1200 yields
        // <startChangeId queueId='q1'>1200</startChangeId> followed by the fixed object list.
        stringBuilder.append(String.format(CHANGE_OBJECT_LIST,
                queueId,
                newLastChangeId.toString()
            )
        );
        return stringBuilder.toString();
    }


}
