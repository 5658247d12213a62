/*
 * Reads and writes directory entries through native SQL and HQL run on the Hibernate session of a
 * transaction the caller usually already holds, mapping rows back into DirectoryEntry or Device
 * entities, plain department strings or integer totals. The search methods and
 * countDirectoryEntriesSearchBy build near-identical WHERE clauses (group, provider, source id,
 * free-text or per-field LIKE, departments, type), so a page of rows and its total are filtered
 * the same way. Paging uses MySQL's LIMIT offset,count form. Bulk loading is two-step:
 * prepareBulkInsertSql appends one value tuple per entry to a builder the caller owns, then insert
 * prefixes the column list and runs the whole statement at once.
 */
package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.telephony.model.Provider;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the "DirectoryEntry" DAO bean; getCurrentSession and the generic CRUD come from
 * the base class, typed to DirectoryEntry with Long ids.
 */
@Repository("DirectoryEntryDao")
public class DirectoryEntryDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<DirectoryEntry, Long> implements DirectoryEntryDao {

    private final Logger logger = LoggerFactory.getLogger(DirectoryEntryDaoHibernateImpl.class);
    /**
     * Property and column names shared by the native SQL, the Criteria restrictions and the HQL
     * deletes; PROVIDER_ID and GROUP_ID are also the bound-parameter names in those deletes, so
     * they must stay equal to the ":providerId" and ":groupId" placeholders.
     */
    private static final String TELEPHONE_NUMBER = "telephoneNumber";
    private static final String LAST_NAME = "lastName";
    private static final String FIRST_NAME = "firstName";
    private static final String DEPARTMENT = "department";
    private static final String PARTITION = "partition";
    private static final String EMAIL = "email";
    private static final String PROVIDER_ID = "providerId";
    private static final String GROUP_ID = "groupId";
    private static final String EPKID = "ePkid";
    private static final String DIRECTORY_ENTRY_ID = "id";

    @Override
    protected Class<DirectoryEntry> getDomainClass() {
        // Its simple name, "DirectoryEntry", serves as the unqualified table name in several
        // native queries built below.
        return DirectoryEntry.class;
    }

    // escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // Backslashes are doubled and single quotes are doubled, so O'Brien becomes O''Brien and
        // C:\x becomes C:\\x inside a quoted literal; a null value throws NullPointerException.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // accepts only plain column names and ASC/DESC for ORDER BY
    private static boolean isValidSort(String pro, String dir) {
        // The whole property must match, so "dir.lastName" passes but "lastName desc" fails on the
        // space; the direction is compared ignoring case, and callers append it exactly as
        // received, so "asc" is written lowercase.
        return pro.matches("[A-Za-z_][A-Za-z0-9_.]*") && (dir.equalsIgnoreCase("ASC") || dir.equalsIgnoreCase("DESC"));
    }
    
    @Override
 	public int queryCount(String query, String scalar) {
 		// Runs the caller's complete SQL text and reads the column named by scalar as an Integer.
 		SQLQuery sq = getCurrentSession().createSQLQuery(query).addScalar(scalar, StandardBasicTypes.INTEGER);

 		int total = 0;

 		if (sq != null) {
 			try {
 				// A missing row unboxes null into the int and throws, and several rows make
 				// uniqueResult throw; either failure is caught, logged, and leaves the result at
 				// 0.
 				total = (Integer) sq.uniqueResult();
 			} catch (Exception e) {
 				logger.error(" Error calculating total of  : " + query + " - " + e.getMessage() + " - " + e.getCause());
 			}
 		}
 		return total;
 	}

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<String> findDepartmentsByProviderIdAndType(Long providerId, Long groupId, String type) {
        logger.debug("findAllDepartmentsByProviderId invoked");
        String sqlQuery = new StringBuilder()
                .append("SELECT DISTINCT " + DEPARTMENT + " FROM ")
                .append(getDomainClass().getSimpleName())
                .append(" WHERE ")
                .append(PROVIDER_ID + " = " + providerId)
                .append(" AND ")
                .append(GROUP_ID + " = " + groupId)
                .append(" AND ")
                .append(DEPARTMENT + " IS NOT NULL AND ")
                .append(DEPARTMENT + " != '' AND ")
                .append("type = '" + escapeSql(type) + "'")
                .append(" ORDER BY " + DEPARTMENT + " ASC")
                .toString();
        // list() on a native query with one selected column yields the bare column values, which
        // are cast to strings here.
        return (Collection<String>) getCurrentSession().createSQLQuery(sqlQuery).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findEntryByProviderIdAndType(Long groupId, String type) {
        logger.debug("findEntryByProviderIdAndType invoked");
        // Filters only by group and type, and keeps only entries that have a non-empty department;
        // rows are mapped to full entities through addEntity.
        String sqlQuery = new StringBuilder()
                .append("SELECT DISTINCT * FROM fp.DirectoryEntry WHERE ")
                .append(" groupId = " + groupId)
                .append(" AND ")
                .append(DEPARTMENT + " IS NOT NULL AND ")
                .append(DEPARTMENT + " != '' AND ")
                .append("type = '" + type + "' ")
                .toString();

        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findEmailEntryForEWSByGroup(Long groupId, List<String> lstMailRecipientNotFound) {
        logger.debug("findEmailEntryForEWS invoked");
        // Each element goes into the NOT IN list verbatim, so elements must already be quoted SQL
        // literals, e.g. ["'u1'", "'u2'"] becomes "'u1', 'u2'"; a null or empty list means no
        // exclusion.
        String emailNotFound = (lstMailRecipientNotFound != null && lstMailRecipientNotFound.size() > 0) ? String.join(", ", lstMailRecipientNotFound) : null;

        // Constant nulls and 0 fill every column except id, email and groupId, with aliases
        // matching the entity's column names so addEntity can build the object; the returned
        // entries therefore carry only those three real values, and only emails containing '@'
        // qualify.
        String sqlQuery = "SELECT DISTINCT id, null as ePkid, null as firstName, null as lastName,  null as department,  null as telephoneNumber, null as telephoneNumber_view, null as mobileNumber, null as homeNumber, null as manager, null as title, null as partition_, null as type, null as status, 0 as providerId, null as deviceName, email, groupId FROM fp.DirectoryEntry where "
                + "groupId = " + groupId + " and "
                + "(email is not null and email != '' and email like '%@%') ";
        // With exclusions, the query text is rebuilt in full, with the NOT IN clause last, rather
        // than appended to.
        if (emailNotFound != null) {
          sqlQuery = "SELECT DISTINCT id, null as ePkid, null as firstName, null as lastName,  null as department,  null as telephoneNumber, null as telephoneNumber_view, null as mobileNumber, null as homeNumber, null as manager, null as title, null as partition_, null as type, null as status, 0 as providerId, null as deviceName, email, groupId FROM fp.DirectoryEntry where "
            + "groupId = " + groupId + " and "  
            + "(email is not null and email != '' and email like '%@%') "
            + "and email not in (" + emailNotFound + ")";
        }
        
        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findEmailEntryForEWSByListOfGroup(String externalGroupIds, String domain, List<String> lstMailRecipientNotFound) {
        logger.debug("findEmailEntryForEWS invoked");
        String emailNotFound = (lstMailRecipientNotFound != null && lstMailRecipientNotFound.size() > 0) ? String.join(", ", lstMailRecipientNotFound) : null;

        // Group ids come from a subquery over GroupConfig: a CUCM-type config contributes 0, so
        // entries stored under groupId 0 are included, and any other type contributes the config's
        // own id; externalGroupIds is inserted as a ready-made IN list.
        String sqlQuery = "SELECT DISTINCT id, null as ePkid, null as firstName, null as lastName,  null as department,  null as telephoneNumber, null as telephoneNumber_view, null as mobileNumber, null as homeNumber, null as manager, null as title, null as partition_, null as type, null as status, 0 as providerId, null as deviceName, email, groupId, externalDirectorySourceId  FROM fp.DirectoryEntry where"
                + " groupId in ( select CASE directorySourceType WHEN 'CUCM' THEN 0 ELSE id END as id from fp.GroupConfig where externalGroupId in ("  + externalGroupIds + ")) and"
                + " (email is not null and email != '') ";
        if (emailNotFound != null) {
          sqlQuery += " and email not in (" + emailNotFound + ")" ;
        }
        if (domain != null) {
            sqlQuery += " and email like '%@" + escapeSql(domain) + "%' ";
        }
        // The ORDER BY is added after every optional condition, because all WHERE terms must come
        // before it.
        sqlQuery += " order by email ASC";

        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findEmailEntryForEWSByListOfGroup(HashMap<String, List<DirectorySource>> hashDirectorySource,
            String domain, List<String> lstMailRecipientNotFound) {
        logger.debug("findEmailEntryForEWS invoked");
        String emailNotFound = (lstMailRecipientNotFound != null && lstMailRecipientNotFound.size() > 0) ? String.join(", ", lstMailRecipientNotFound) : null;
        // Same placeholder projection as the other email lookups, but the group and source
        // restriction is built from the map: each key is an external group id and each value lists
        // its directory sources.
        String sqlQuery = "SELECT DISTINCT id, null as ePkid, null as firstName, null as lastName,  null as department,  null as telephoneNumber, null as telephoneNumber_view, null as mobileNumber, null as homeNumber, null as manager, null as title, null as partition_, null as type, null as status, 0 as providerId, null as deviceName, email, groupId, externalDirectorySourceId  FROM fp.DirectoryEntry where"
                + " (email is not null and email != '') ";
        String sqlQueryDs = "";
        for (Map.Entry<String, List<DirectorySource>> entry : hashDirectorySource.entrySet()) {
            List<DirectorySource> directorySources = (List)entry.getValue();
            for(DirectorySource ds : directorySources){
                // Every CUCM source adds the same condition, entries under groupId 0 of type AXL,
                // once for each such source.
                if("CUCM".equals(ds.getDirectorySourceType())){
                    sqlQueryDs += "( groupId = 0 and type = 'AXL')";
                }else{
                    // Any other source is matched by the group found for the map key plus that
                    // source's own id as externalDirectorySourceId.
                    sqlQueryDs += "( groupId = ( select  id from fp.GroupConfig where externalGroupId = '" + entry.getKey() + "' )" + " and externalDirectorySourceId = '" + ds.getId() + "' )"; 
                }
            }
        }
        // The per-source terms were concatenated with no separator; e.g. "( A)( B)" becomes " and
        // (( A) or ( B))". An empty map leaves no source restriction at all, so every row with an
        // email is eligible; a null map throws at entrySet.
        if(!"".equals(sqlQueryDs)){
            // join the per-source conditions with OR
            sqlQueryDs = " and (" + sqlQueryDs.replaceAll("\\)\\(", ") or (") + ")";
        }
        sqlQuery += sqlQueryDs;
        
        if (emailNotFound != null) {
          sqlQuery += " and email not in (" + emailNotFound + ")" ;
        }
        if (domain != null) {
            sqlQuery += " and email like '%@" + escapeSql(domain) + "%' ";
        }
       
        sqlQuery += " order by email ASC";

        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<String> findDepartmentsByProviderIdAndTypeAndNames(Long providerId, Long groupId, String type, List<String> departmentNames) {
        logger.debug("findAllDepartmentsByProviderId invoked");
        String strDepartment = "";
        // Quotes are doubled in the caller's own list through set(), so the list must support set,
        // the caller sees the escaped values afterwards, and passing the same list again doubles
        // them a second time.
        if (departmentNames != null && departmentNames.size() > 0) {
            for(int i=0;i<departmentNames.size();i++){
                departmentNames.set(i, departmentNames.get(i).replace("'", "''"));
            }
            // Joining with commas and then turning each comma into "','" quotes every name:
            // ["A","B"] gives "A,B" and then "'A','B'".
            strDepartment = String.join(",", departmentNames);
            strDepartment = "'" + strDepartment.replaceAll(",", "','") + "'";
        }
        String sqlQuery = "";
        // strDepartment is never null here, so the test reduces to whether any names were
        // supplied.
        if (strDepartment != null && (strDepartment == null || !strDepartment.equals(""))) {
            sqlQuery = new StringBuilder()
                    .append("SELECT DISTINCT " + DEPARTMENT + " FROM ")
                    .append(getDomainClass().getSimpleName())
                    .append(" WHERE ")
                    .append(PROVIDER_ID + " = " + providerId)
                    .append(" AND ")
                    .append(GROUP_ID + " = " + groupId)
                    .append(" AND ")
                    .append(DEPARTMENT + " IS NOT NULL AND ")
                    .append(DEPARTMENT + " in (" + strDepartment + ") AND ")
                    .append("type = '" + type + "'")
                    .append(" ORDER BY " + DEPARTMENT + " ASC")
                    .toString();
        } else {
            sqlQuery = new StringBuilder()
                    .append("SELECT DISTINCT " + DEPARTMENT + " FROM ")
                    .append(getDomainClass().getSimpleName())
                    .append(" WHERE ")
                    .append(PROVIDER_ID + " = " + providerId)
                    .append(" AND ")
                    .append(GROUP_ID + " = " + groupId)
                    .append(" AND ")
                    .append(DEPARTMENT + " IS NOT NULL AND ")
                    .append(DEPARTMENT + " != '' AND ")
                    .append("type = '" + type + "'")
                    .append(" ORDER BY " + DEPARTMENT + " ASC")
                    .toString();
        }

        return (Collection<String>) getCurrentSession().createSQLQuery(sqlQuery).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<String> findDepartmentsByDirectorySource(Long providerId,String externalDirectorySourceId, String externalDirectorySourceType, List<String> departmentNames) {
        logger.debug("findAllDepartmentsByProviderId invoked");
        String strDepartment = "";
        if (departmentNames != null && departmentNames.size() > 0) {
            for(int i=0;i<departmentNames.size();i++){
                departmentNames.set(i, departmentNames.get(i).replace("'", "''"));
            }
            strDepartment = String.join(",", departmentNames);
            strDepartment = "'" + strDepartment.replaceAll(",", "','") + "'";
        }
        String sqlQuery = "";
        if (strDepartment != null && (strDepartment == null || !strDepartment.equals(""))) {
            sqlQuery = new StringBuilder()
                    .append("SELECT DISTINCT " + DEPARTMENT + " FROM ")
                    .append(getDomainClass().getSimpleName())
                    .append(" WHERE ")
                    .append(PROVIDER_ID + " = " + providerId)
                    .append(" AND ")
                    .append(" externalDirectorySourceId = '" + escapeSql(externalDirectorySourceId) + "'")
                    .append(" AND ")
                    .append(DEPARTMENT + " IS NOT NULL AND ")
                    .append(DEPARTMENT + " in (" + strDepartment + ") AND ")
                    .append("type = '" + escapeSql(externalDirectorySourceType) + "'")
                    .append(" ORDER BY " + DEPARTMENT + " ASC")
                    .toString();
        } else {
            sqlQuery = new StringBuilder()
                    .append("SELECT DISTINCT " + DEPARTMENT + " FROM ")
                    .append(getDomainClass().getSimpleName())
                    .append(" WHERE ")
                    .append(PROVIDER_ID + " = " + providerId)
                    .append(" AND ")
                    .append(" externalDirectorySourceId = '" + escapeSql(externalDirectorySourceId) + "'")
                    .append(" AND ")
                    .append(DEPARTMENT + " IS NOT NULL AND ")
                    .append(DEPARTMENT + " != '' AND ")
                    .append("type = '" + escapeSql(externalDirectorySourceType) + "'")
                    .append(" ORDER BY " + DEPARTMENT + " ASC")
                    .toString();
        }

        return (Collection<String>) getCurrentSession().createSQLQuery(sqlQuery).list();
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void save(Collection<DirectoryEntry> directoryEntries) {
        logger.debug("save invoked. directoryEntries = {}", directoryEntries);
        if (directoryEntries != null && !directoryEntries.isEmpty()) {
            Session currentSession = getCurrentSession();

            for (DirectoryEntry directoryEntry : directoryEntries) {
                currentSession.save(directoryEntry);
            }
        }
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void save(DirectoryEntry directoryEntry) {
        logger.debug("save invoked. directoryEntry = {}", directoryEntry);
        if (directoryEntry != null) {
            Session currentSession = getCurrentSession();
            currentSession.save(directoryEntry);
        }
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void insert(String sqlInsert) {
        logger.debug("save invoked. insert = {}", sqlInsert);
        String sql = "";
        try{
            sql = "INSERT INTO DirectoryEntry "
                    + "(`department`,`ePkid`,`email`,`firstName`,`homeNumber`,`lastName`,`manager`,`mobileNumber`,`status`,`telephoneNumber`,`telephoneNumber_view`,`title`,`type`,`providerId`, `groupId`, `externalDirectorySourceId`) VALUES "
                    + sqlInsert;
            // A native executeUpdate writes straight to the table, so entities already loaded in
            // this session are not refreshed by it.
            getCurrentSession().createSQLQuery(sql).executeUpdate();
        }catch(Exception e){
            logger.error(" ERROR running directory insertBulk. insert = {}, error = {}", sql, e.getMessage());
            // Rethrown unchecked, which under Spring's default rules marks the surrounding
            // transaction for rollback.
            throw new RuntimeException(e);
        }
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void deleteAllByProviderId(Long providerId) {
        logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
        // An HQL bulk delete with a bound parameter; it runs at once and bypasses entities already
        // loaded in the session.
        getCurrentSession().createQuery("DELETE FROM DirectoryEntry WHERE providerId = :providerId").setParameter(PROVIDER_ID, providerId).executeUpdate();
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void deleteAllByGroupId(Long groupId) {
        logger.debug("deleteAllByGroupId invoked. groupId = {}", groupId);
        // Same bulk-delete pattern, scoped to one group.
        getCurrentSession().createQuery("DELETE FROM DirectoryEntry WHERE groupId = :groupId").setParameter(GROUP_ID, groupId).executeUpdate();
    }

    @Override
    public Collection<DirectoryEntry> searchBy(Long providerId, Long groupId, String directorySourceId,
                                               String directorySourceType,
                                               SearchQuery searchQuery,
                                               List<String> departments,
                                               String department,
                                               Integer start,
                                               Integer limit,
                                               JSONArray jsonArraySort) {
        // No @Transactional is declared here, so the method uses whatever session
        // getCurrentSession resolves for the caller.
        logger.debug("searchByCriteria invoked. criteriaQuery = {}, firstResult = {}, maxResults = {}, orderBy = {}", searchQuery, start, limit, jsonArraySort);

        StringBuilder sqlQueryBuilder = new StringBuilder();
        
        // Every search is confined to one group and one provider; later filters are only ANDed
        // onto this.
        sqlQueryBuilder.append("SELECT * FROM ").append("fp.DirectoryEntry dir ")
                       .append("WHERE dir.groupId = " + groupId)
                       .append(" AND dir.providerId = " + providerId);
        
        if(directorySourceId != null && !directorySourceId.equals("")){
            sqlQueryBuilder.append(" AND dir.externalDirectorySourceId = '" + escapeSql(directorySourceId) + "'");        
        }
        if (searchQuery != null) {

            // A non-blank free-text query takes precedence and is matched with OR across first
            // name, last name, number, partition and email; the per-field queries are then
            // ignored. trim is used only for the blank test, so " ann" searches for "% ann%".
            if (searchQuery.getQuery() != null && !"".equals(searchQuery.getQuery().trim())) {
                String queryFormat = String.format("%%%s%%", escapeSql(searchQuery.getQuery()));
                sqlQueryBuilder.append(" AND ( ");
                sqlQueryBuilder.append("dir." + FIRST_NAME + " like '" + queryFormat + "' ")
                        .append("OR dir." + LAST_NAME + " like '" + queryFormat + "' ")
                        .append("OR dir." + TELEPHONE_NUMBER + " like '" + queryFormat + "' ")
                        .append("OR dir.partition_ like '" + queryFormat + "' ")
                        .append("OR dir." + EMAIL + " like '" + queryFormat + "' ");
                sqlQueryBuilder.append(" ) ");
            } else {
                // Each per-field query that is present is ANDed, so first name "an" and number
                // "12" must both match the same entry.
                if (searchQuery.getQueryFirstName() != null && !"".equals(searchQuery.getQueryFirstName().trim())) {
                    String queryFirstNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryFirstName()));
                    sqlQueryBuilder.append(" AND dir." + FIRST_NAME + " like '" + queryFirstNameFormat + "' ");
                }
                if (searchQuery.getQueryLastName() != null && !"".equals(searchQuery.getQueryLastName().trim())) {
                    String queryLastNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryLastName()));
                    sqlQueryBuilder.append(" AND dir." + LAST_NAME + " like '" + queryLastNameFormat + "' ");
                }
                if (searchQuery.getQueryNumber() != null && !"".equals(searchQuery.getQueryNumber().trim())) {
                    String queryNumberFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryNumber()));
                    sqlQueryBuilder.append(" AND dir." + TELEPHONE_NUMBER + " like '" + queryNumberFormat + "' ");
                }
            }
        }
        
        // The list becomes a quoted IN list, e.g. ["Sales","Ops"] gives 'Sales','Ops'; each
        // element yields at least '', so a non-empty list always produces the clause.
        if (departments != null && departments.size() > 0) {
            String depts = "";
            for (String d : departments) {
                d = "'" + d.replaceAll("'","''") + "'";
                depts += depts.equals("") ? d : "," + d;
            }
            if (!depts.equals("")) {
                sqlQueryBuilder.append(" AND dir.department in (" + depts + ")");
            }
        }
        if (directorySourceType != null && !"".equals(directorySourceType)) {
            sqlQueryBuilder.append(" AND dir.type = '" + escapeSql(directorySourceType) + "' ");
        }
        // The single department is ANDed with the list, so when both are given the entry must
        // satisfy both.
        if (department != null && !"".equals(department)) {
            sqlQueryBuilder.append(" AND dir.department = '" + escapeSql(department) + "' ");
        }
        
        // Each sort object supplies property and direction; freebusystatus, status and notes are
        // skipped, as is any pair that fails isValidSort. E.g.
        // [{lastName,DESC},{status,ASC},{firstName,asc}] yields " Order by lastName DESC,firstName
        // asc", and no valid pair means no ORDER BY.
        if (jsonArraySort != null) {
            StringBuilder sb = new StringBuilder(" Order by ");
            for (int i = 0; i < jsonArraySort.size(); i++) {
                JSONObject obj = (JSONObject) jsonArraySort.get(i);
                String pro = (String) obj.get("property");
                String dir = (String) obj.get("direction");

                if ((pro != null && (!pro.equals("freebusystatus") && !pro.equals("status") && !pro.equals("notes"))) && dir != null && isValidSort(pro, dir)) {
                    if (sb.toString().equals(" Order by ")) {
                        sb.append(pro).append(" ").append(dir);
                    } else {
                        sb.append(",").append(pro).append(" ").append(dir);
                    }
                }
            }
            if (!sb.toString().equals(" Order by ")) {
                sqlQueryBuilder.append(sb);
            }
        }
        // MySQL's offset-then-count form: start 20 with limit 10 returns rows 21 to 30 of the
        // ordered result.
        sqlQueryBuilder.append(" LIMIT " + start + "," + limit);
        
        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQueryBuilder.toString()).addEntity(DirectoryEntry.class).list();
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public DirectoryEntry findByFirstAndLastName(Long groupId, String firstName, String lastName) {
        logger.debug("searchByCriteria invoked. firstName = {}, lastName = {}", firstName, lastName);
       
        Criteria criteria = getCurrentSession().createCriteria(DirectoryEntry.class);
        criteria.add(
            Restrictions.and(
                Restrictions.eq(FIRST_NAME, firstName),
                Restrictions.eq(LAST_NAME, lastName)
            )
        );
        criteria.add(Restrictions.eq(GROUP_ID, groupId));

        return (DirectoryEntry) criteria.uniqueResult();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findByEpkid(String epkid) {
        logger.debug("find by epkid invoked. epkid = {}", epkid);
        String sqlQuery = (new StringBuilder())
          .append("SELECT * FROM ")
          .append(getDomainClass().getSimpleName())
          .append(" WHERE ")
          .append(EPKID)
          .append(" ='")
          .append(escapeSql(epkid))
          .append("'")
          .toString();
        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public DirectoryEntry findOneByEpkid(String epkid) {
        logger.debug("find by epkid invoked. epkid = {}", epkid);
        String sqlQuery = (new StringBuilder())
          .append("SELECT * FROM ")
          .append(getDomainClass().getSimpleName())
          .append(" WHERE ")
          .append(EPKID)
          .append(" ='")
          .append(epkid)
          .append("'")
          .toString();
        return (DirectoryEntry) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).setMaxResults(1).uniqueResult();
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public Collection<DirectoryEntry> findByTelephoneNumberAndProviderId(String number, Long providerId) {
        logger.debug("find by number invoked. number = {}", number);
        String sqlQuery = (new StringBuilder())
          .append("SELECT * FROM ")
          .append(getDomainClass().getSimpleName())
          .append(" WHERE ")
          .append(TELEPHONE_NUMBER)
          .append(" ='")
          .append(number.replace("'", "''"))
          .append("' AND  ")
          .append(PROVIDER_ID)
          .append(" = ")
          .append(providerId)
          .toString();
          return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
    }
    
    @Override
    @Transactional
    public DirectoryEntry findByIdAndNumber(Long directoryEntryId, String number) {
        String sqlQuery = (new StringBuilder())
          .append("SELECT * FROM ")
          .append(getDomainClass().getSimpleName())
          .append(" WHERE ")
          .append(TELEPHONE_NUMBER)
          .append(" REGEXP " + "'(i).*'+'")
          .append(number)
          .append("' AND  ")
          .append(DIRECTORY_ENTRY_ID)
          .append(" = ")
          .append(directoryEntryId)
          .toString();
          return (DirectoryEntry) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).uniqueResult();

    }

    @Override
    public StringBuilder prepareBulkInsertSql(DirectoryEntry directoryEntry, boolean isFinalDirectory, StringBuilder stringsqlBuilder){
              
        // Defaults are written into the passed entity itself, so the caller's object changes; they
        // also keep the .replace calls below from failing on null fields.
        if((null == directoryEntry.getTelephoneNumber())) {
            directoryEntry.setTelephoneNumber("NaN");
        }

        if (null == directoryEntry.getDepartment()){
            directoryEntry.setDepartment("");
        }
        if (null == directoryEntry.getEmail()){
            directoryEntry.setEmail("");
        }
        if (null == directoryEntry.getHomeNumber()){
            directoryEntry.setHomeNumber("");
        }
        if (null == directoryEntry.getManager()){
            directoryEntry.setManager("");
        }
        if (null == directoryEntry.getMobileNumber()){
            directoryEntry.setMobileNumber("");
        }
        if (null == directoryEntry.getStatus()){
            directoryEntry.setStatus(Status.UNAVAILABLE);
        }
        if (null == directoryEntry.getTitle()){
            directoryEntry.setTitle("");
        }
        if (null == directoryEntry.getType()){
            directoryEntry.setType("AXL");
        } 
        if (null == directoryEntry.getFirstName()){
            directoryEntry.setFirstName("");
        }
        if (null == directoryEntry.getLastName()){
            directoryEntry.setLastName("");
        }
        if(directoryEntry.getTelephoneNumber_view()==null){
            directoryEntry.setTelephoneNumber_view("");
        }
        String telephoneNumber_view = directoryEntry.getTelephoneNumber_view();
        // Backslashes are doubled for the literal, so a\b is stored as a\b rather than being read
        // as an escape.
        telephoneNumber_view = telephoneNumber_view.replaceAll("\\\\", "\\\\\\\\");
        String values = "";
                
        try {
            // Values follow the column order in insert exactly. Status is written as its enum
            // ordinal, so reordering Status constants changes what gets stored, and a null ePkid
            // or source id is written as the text "null" through concatenation.
            values = "('" + directoryEntry.getDepartment().replace("'", "''") + "','" + String.valueOf(directoryEntry.getePkid()).replace("'", "''")
                    + "','" + directoryEntry.getEmail().replace("'", "''") + "','" + directoryEntry.getFirstName().replace("'", "''") + "','" + directoryEntry.getHomeNumber().replace("'", "''") + "','"
                    + directoryEntry.getLastName().replace("'", "''") + "','" + directoryEntry.getManager().replace("'", "''") + "','" + directoryEntry.getMobileNumber().replace("'", "''") + "',"
                    + directoryEntry.getStatus().ordinal() + ",'" + directoryEntry.getTelephoneNumber().replace("'", "''") + "','"
                    + telephoneNumber_view + "','" + directoryEntry.getTitle().replace("'", "''") + "','"
                    + directoryEntry.getType() + "'," + directoryEntry.getProviderId() + "," + directoryEntry.getGroupId() + ",'" + directoryEntry.getExternalDirectorySourceId() + "')";

            logger.info("Values to append: " + values);
            stringsqlBuilder.append(values);
            // Only the entry marked final omits the separator, so three entries give
            // "(..),(..),(..)"; the caller must flag exactly the last one or the statement in
            // insert will not parse.
            if (!isFinalDirectory) {
                stringsqlBuilder.append(",");
            }
        } catch (Exception e) {
            // When building the tuple fails, nothing is appended for this entry and the error is
            // only logged.
            logger.error(" ERROR preparing insertBulk. values = {}, error = {}", values, e.getMessage());
        }
        // Returns the same builder it received so calls can be chained across entries.
        return stringsqlBuilder;
    }

	@Override
	@Transactional
	public Collection<DirectoryEntry> findAssociatedDevicesByTelephoneAndProviderId(String number, Long providerId) {
		// The subquery collects device lines linked through ePkid to entries with this number
		// under the provider; the outer query returns every entry whose own number is one of those
		// lines.
		String sqlQuery = "SELECT * FROM fp.DirectoryEntry "
				+ " WHERE telephoneNumber  IN  ("
				+ "SELECT dev.line " 
				+ " FROM fp.DirectoryEntry dir "
				+ " INNER JOIN fp.Device dev ON dir.epkid = dev.epkid "
				+ "WHERE dir.telephoneNumber = '" + number + "' AND  dir." + PROVIDER_ID + " = " + providerId +  ")";
		return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}
	
	@Override
	@Transactional
	public Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderId(String deviceName, Long providerId) {

		// Joins entries to devices whose line equals the entry's number, keeping those on the
		// named device for the provider.
		String sqlQuery = "SELECT dir.* FROM  fp.DirectoryEntry dir "
				+ "INNER JOIN fp.Device dev ON dir.telephoneNumber = dev.line WHERE dev.name = '"+escapeSql(deviceName)+"' AND  dir." + PROVIDER_ID + " = " + providerId;
	return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}
	
	@Override
	@Transactional
	public Collection<DirectoryEntry> searchByDevicePool(Long providerId, Long groupId, String directorySourceId,
			String directorySourceType, SearchQuery searchQuery, List<String> departments, String department,
			Integer firstResult, Integer maxResults, JSONArray jsonArraySort) {
		
		// Same filters as searchBy, with two differences: entries are inner-joined to their
		// devices through ePkid, so an entry with several devices appears once per device, and the
		// single department filter tests the device pool.
		StringBuilder sqlQueryBuilder = new StringBuilder();
        
        sqlQueryBuilder.append("SELECT * FROM ").append("fp.DirectoryEntry dir ")
        .append("INNER JOIN fp.Device dev ON dir.epkid = dev.epkid ")
                       .append("WHERE dir.groupId = " + groupId)
                       .append(" AND dir.providerId = " + providerId);
        
        if(directorySourceId != null && !directorySourceId.equals("")){
            sqlQueryBuilder.append(" AND dir.externalDirectorySourceId = '" + escapeSql(directorySourceId) + "'");        
        }
        if (searchQuery != null) {

            if (searchQuery.getQuery() != null && !"".equals(searchQuery.getQuery().trim())) {
                String queryFormat = String.format("%%%s%%", escapeSql(searchQuery.getQuery()));
                sqlQueryBuilder.append(" AND ( ");
                sqlQueryBuilder.append("dir." + FIRST_NAME + " like '" + queryFormat + "' ")
                        .append("OR dir." + LAST_NAME + " like '" + queryFormat + "' ")
                        .append("OR dir." + TELEPHONE_NUMBER + " like '" + queryFormat + "' ")
                        .append("OR dir.partition_ like '" + queryFormat + "' ")
                        .append("OR dir." + EMAIL + " like '" + queryFormat + "' ");
                sqlQueryBuilder.append(" ) ");
            } else {
                if (searchQuery.getQueryFirstName() != null && !"".equals(searchQuery.getQueryFirstName().trim())) {
                    String queryFirstNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryFirstName()));
                    sqlQueryBuilder.append(" AND dir." + FIRST_NAME + " like '" + queryFirstNameFormat + "' ");
                }
                if (searchQuery.getQueryLastName() != null && !"".equals(searchQuery.getQueryLastName().trim())) {
                    String queryLastNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryLastName()));
                    sqlQueryBuilder.append(" AND dir." + LAST_NAME + " like '" + queryLastNameFormat + "' ");
                }
                if (searchQuery.getQueryNumber() != null && !"".equals(searchQuery.getQueryNumber().trim())) {
                    String queryNumberFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryNumber()));
                    sqlQueryBuilder.append(" AND dir." + TELEPHONE_NUMBER + " like '" + queryNumberFormat + "' ");
                }
            }
        }
        
        if (departments != null && departments.size() > 0) {
            String depts = "";
            for (String d : departments) {
                d = "'" + d.replaceAll("'","''") + "'";
                depts += depts.equals("") ? d : "," + d;
            }
            if (!depts.equals("")) {
                sqlQueryBuilder.append(" AND dir.department in (" + depts + ")");
            }
        }
        if (directorySourceType != null && !"".equals(directorySourceType)) {
            sqlQueryBuilder.append(" AND dir.type = '" + escapeSql(directorySourceType) + "' ");
        }
        if (department != null && !"".equals(department)) {
            // Here department names a device pool, not the entry's department column.
            sqlQueryBuilder.append(" AND dev.devicePool = '" + escapeSql(department) + "' ");
        }
        
        if (jsonArraySort != null) {
            StringBuilder sb = new StringBuilder(" Order by ");
            for (int i = 0; i < jsonArraySort.size(); i++) {
                JSONObject obj = (JSONObject) jsonArraySort.get(i);
                String pro = (String) obj.get("property");
                String dir = (String) obj.get("direction");

                if ((pro != null && (!pro.equals("freebusystatus") && !pro.equals("status") && !pro.equals("notes"))) && dir != null && isValidSort(pro, dir)) {
                    if (sb.toString().equals(" Order by ")) {
                        sb.append(pro).append(" ").append(dir);
                    } else {
                        sb.append(",").append(pro).append(" ").append(dir);
                    }
                }
            }
            if (!sb.toString().equals(" Order by ")) {
                sqlQueryBuilder.append(sb);
            }
        }
        // Offset and count are applied the same way as in searchBy.
        sqlQueryBuilder.append(" LIMIT " + firstResult + "," + maxResults);
        
        return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQueryBuilder.toString()).addEntity(DirectoryEntry.class).list();
	}

	@Override
	@Transactional
	public Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(String deviceName, String number, Long providerId) {
		// Narrows the device join to one device name and one line for the provider.
		String sqlQuery = "SELECT dir.* FROM  fp.DirectoryEntry dir "
				+ "INNER JOIN fp.Device dev ON dir.telephoneNumber = dev.line WHERE dev.name = '"+deviceName+"' AND dev.line = '"+ number+"' AND  dir." + PROVIDER_ID + " = " + providerId;
	    return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}
	
	@Override
	@Transactional
	public Collection<DirectoryEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephoneTest() {
		// An unfiltered sample: at most three rows in whatever order the database returns them.
		String sqlQuery = "SELECT * FROM  fp.DirectoryEntry  LIMIT 3";
	    return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}
	
	@Override
	public Collection<DirectoryEntry> findByIds(String ids) {
		// ids is inserted as a ready-made comma-separated list, e.g. "4,7,9".
		String sqlQuery = "SELECT * FROM  fp.DirectoryEntry WHERE id IN (" + ids + ")";
	    return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}
        
        @Override
        public Collection<DirectoryEntry> findEntriesForEWSByIds(String ids) {
		// Same id lookup, restricted to entries whose email is non-empty and contains an '@'.
		String sqlQuery = "SELECT * FROM  fp.DirectoryEntry WHERE id IN (" + ids + ") and email is not null and email != '' and email like '%@%' " ;
	    return (Collection<DirectoryEntry>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(DirectoryEntry.class).list();
	}

        @Override
        public Integer countDirectoryEntriesSearchBy(Long providerId, Long groupId, String directorySourceId,
                        String type,
               SearchQuery searchQuery,
               String department,
               List<String> departmentNames,
               Integer start,
               Integer limit, boolean isDevicePool) {

            // Counts with the same group, provider, source, text and type filters as the searches;
            // isDevicePool picks the Device join and the device-pool test used by
            // searchByDevicePool, so the total counts one row per joined device.
            StringBuilder sqlQueryBuilder = new StringBuilder();
            sqlQueryBuilder.append("SELECT count(*) as total FROM ")
                            .append("fp.DirectoryEntry dir ");
            if(isDevicePool)
                sqlQueryBuilder.append("INNER JOIN fp.Device dev ON dir.epkid = dev.epkid ");
            sqlQueryBuilder.append("WHERE dir.groupId = " + groupId);
            sqlQueryBuilder.append(" AND dir.providerId = " + providerId);
            if(directorySourceId != null && !directorySourceId.equals("")){
                    sqlQueryBuilder.append(" AND dir.externalDirectorySourceId = '" + escapeSql(directorySourceId) + "'");        
            }
            if (searchQuery != null) {
                    if (searchQuery.getQuery() != null && !"".equals(searchQuery.getQuery().trim())) {
                            String queryFormat = String.format("%%%s%%", escapeSql(searchQuery.getQuery()));
                            sqlQueryBuilder.append(" AND ( ");
                            sqlQueryBuilder.append("dir." + FIRST_NAME + " like '" + queryFormat + "' ")
                                    .append("OR dir." + LAST_NAME + " like '" + queryFormat + "' ")
                                    .append("OR dir." + TELEPHONE_NUMBER + " like '" + queryFormat + "' ")
                                    .append("OR dir.partition_ like '" + queryFormat + "' ")
                                    .append("OR dir." + EMAIL + " like '" + queryFormat + "' ");
                            sqlQueryBuilder.append(" ) ");
                    } else {
                            if (searchQuery.getQueryFirstName() != null && !"".equals(searchQuery.getQueryFirstName().trim())) {
                                    String queryFirstNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryFirstName()));
                                    sqlQueryBuilder.append(" AND dir." + FIRST_NAME + " like '" + queryFirstNameFormat + "' ");
                            }
                            if (searchQuery.getQueryLastName() != null && !"".equals(searchQuery.getQueryLastName().trim())) {
                                    String queryLastNameFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryLastName()));
                                    sqlQueryBuilder.append(" AND dir." + LAST_NAME + " like '" + queryLastNameFormat + "' ");
                            }
                            if (searchQuery.getQueryNumber() != null && !"".equals(searchQuery.getQueryNumber().trim())) {
                                    String queryNumberFormat = String.format("%%%s%%", escapeSql(searchQuery.getQueryNumber()));
                                    sqlQueryBuilder.append(" AND dir." + TELEPHONE_NUMBER + " like '" + queryNumberFormat + "' ");
                            }
                    }
            }
            if (type != null && !"".equals(type)) {
                    sqlQueryBuilder.append(" AND dir.type = '" + escapeSql(type) + "' ");
            }
            if (department != null && !"".equals(department)) {
                    // With the device join, department is matched against the device pool;
                    // otherwise against the entry's own department.
                    if(isDevicePool)
                        sqlQueryBuilder.append(" AND dev.devicePool = '" + department.replace("'", "''") + "' ");
                    else
                        sqlQueryBuilder.append(" AND dir.department = '" + department.replace("'", "''") + "' ");
             }
            // The department list is built inline with doubled quotes, e.g. ["A","B"] gives " and
            // dir.department in ('A','B')".
            if(departmentNames != null && departmentNames.size() > 0){
                StringBuilder sqlQueryBuilderDept = new StringBuilder();
                sqlQueryBuilderDept.append(" and dir.department in (");
                for(int i=0;i<departmentNames.size();i++){
                    if(i==0) sqlQueryBuilderDept.append("'" + departmentNames.get(i).replace("'", "''")  + "'");
                    else sqlQueryBuilderDept.append(",'" + departmentNames.get(i).replace("'", "''")  + "'");
                }
                sqlQueryBuilderDept.append(")");
                sqlQueryBuilder.append(sqlQueryBuilderDept);
            }
            // As in queryCount, a missing or unexpected result is logged and reported as 0.
            SQLQuery sq = getCurrentSession().createSQLQuery(sqlQueryBuilder.toString()).addScalar("total", StandardBasicTypes.INTEGER);
            int total = 0;
            if (sq != null) {
                    try {
                            total = (Integer) sq.uniqueResult();
                    } catch (Exception e) {
                            logger.error(" Error calculating total tDirectoryEntriesSearchBy  : " + e.getMessage() + " - " + e.getCause());
                    }
            }
            return total;
        }

        @Override
        @Transactional
        public Collection<Device> findAssociatedDevicesGroupByProvider() {
            // Produces one row per distinct provider and device name. The MySQL user variable
            // @row_number, reset by the derived table t, numbers the rows to synthesize an id. The
            // colons are escaped so Hibernate does not treat ":=" as a named parameter, and the
            // constant columns fill the rest of the Device mapping.
            String sqlQuery = "SELECT  distinct (@row_number\\:=@row_number + 1)  as id  , 0 as line, name, provider, 'x' as devicePkid,'x' as devicePool,'x' as partition_, 'x' as ePkid, 0 as status  " + 
                    "FROM fp.Device, (SELECT @row_number\\:=0) AS t  " + 
                    "group by provider,name";
            return (Collection<Device>) getCurrentSession().createSQLQuery(sqlQuery).addEntity(Device.class).list();
        }
	
    @Override
    @Transactional
    public Collection<Provider> findByType(String type) {
        String sqlQuery = "SELECT * FROM fp.Provider WHERE directorySourceType= '" + type + "' LIMIT 1";

        // Returns every Provider whose directorySourceType equals type, with the value bound by
        // Criteria rather than concatenated.
        final Criteria criteria = getCurrentSession().createCriteria(Provider.class);
        criteria.add(Restrictions.eq("directorySourceType", type));

        return criteria.list();
    }
}
