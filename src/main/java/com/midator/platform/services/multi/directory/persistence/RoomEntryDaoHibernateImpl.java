/*
 * Stores room and bed records and looks them up joined to directory entries, using native SQL run
 * on the current Hibernate session. Bulk insert takes two steps: prepareBulkInsertSql is called
 * once per entry to append a value tuple to one shared builder, and insert then prefixes the
 * column list and runs the statement inside a transaction that must already exist. searchBy,
 * countEntriesSearchBy and findByCriteria join DirectoryEntry to RoomEntry on telephone number and
 * collect named parameters in a map, binding them as strings only after the SQL text is complete.
 * countEntriesSearchBy repeats searchBy's filter conditions without sorting and returns only the
 * row count, while searchBy and findByCriteria turn each result row into an
 * HL7PatientDirectoryEntry by column alias.
 */
package com.midator.platform.services.multi.directory.persistence;

import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.multi.directory.model.HL7PatientDirectoryEntry;
import com.midator.platform.services.multi.directory.model.RoomEntry;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.StandardBasicTypes;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the Spring repository bean "RoomEntryDao"; session access comes from
 * getCurrentSession in the generic base class, typed here to RoomEntry.
 */
@Repository("RoomEntryDao")
public class RoomEntryDaoHibernateImpl extends MultiDirectoryEntryDaoHibernate<RoomEntry>{

	private final Logger logger = LoggerFactory.getLogger(RoomEntryDaoHibernateImpl.class);
	
	/**
	 * Tells the generic base class which entity type this DAO handles.
	 */
	@Override
	protected Class<RoomEntry> getDomainClass() {
		return RoomEntry.class;
	}

	/**
	 * Appends one value tuple in the column order telephoneNumber, facilityCode, hospital, room,
	 * bed, groupId, which matches the column list that insert() prepends. The caller passes the
	 * same builder for every entry and sets isFinalDirectory only for the last one; the method
	 * returns that same builder.
	 */
	@Override
	public StringBuilder prepareBulkInsertSql(Entry entry, boolean isFinalDirectory, StringBuilder stringsqlBuilder) {
		// The cast runs before the try block, so an entry of another subtype throws
		// ClassCastException to the caller instead of being logged.
		RoomEntry rentry = (RoomEntry) entry;
		// A null telephone number is replaced with "-" on the passed entry itself, so the caller's
		// object changes and this column never receives NULL.
		if(rentry.getTelephoneNumber() == null){
			rentry.setTelephoneNumber("-");
		}
		String telephoneNumber = rentry.getTelephoneNumber();
		String values = "";
		
		// If building the tuple throws, nothing for this entry is appended; the error is logged
		// and the builder is returned as it was.
		try {
		// Example: phone "555", facility "F1", hospital null, room "O'Neil", bed "2", groupId 7
		// gives ('555','F1',null,'O''Neil','2',7). The phone gets its quotes here because it
		// cannot be null at this point, and groupId is concatenated as it is, so a null groupId
		// yields the word null.
		values = "('"+ 	
			escapeLiteral(telephoneNumber) +"',"+
			sqlLiteral(rentry.getFacilityCode()) +","+
			sqlLiteral(rentry.getHospital()) +","+
			sqlLiteral(rentry.getRoom()) +","+
			sqlLiteral(rentry.getBed()) +","+
			rentry.getGroupId() + ")";
		logger.info("Values to append: "+values);
		stringsqlBuilder.append(values);
		// Only non-final tuples get a trailing comma, so the VALUES list ends right after the last
		// tuple.
		if(!isFinalDirectory){
			stringsqlBuilder.append(",");
		}
		
		} catch (Exception e) {
			logger.error(" ERROR preparing insertBulk. values = {}, error = {}", values, e.getMessage());
		}
		
		return stringsqlBuilder;
	}

	/**
	 * Doubles backslashes and single quotes so the text can sit inside a single-quoted SQL
	 * literal, e.g. a\b'c becomes a\\b''c. A null value throws NullPointerException, so callers
	 * must handle null first, as sqlLiteral does.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Null becomes the bare keyword null so the column gets SQL NULL; any other value becomes a
	 * quoted, escaped literal.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "null" : "'" + escapeLiteral(value) + "'";
	}
	
	/**
	 * MANDATORY propagation makes Spring throw if no transaction is active, so the caller must
	 * open one. sqlInsert is expected to be the tuple list built by prepareBulkInsertSql. Any
	 * failure is logged and rethrown as IllegalStateException; being unchecked, it marks the
	 * Spring transaction for rollback under the default rules.
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void insert(String sqlInsert) {
		logger.debug("save invoked. insert = {}", sqlInsert);
		
		String sql = "";
		
		try {
			
			sql = 
				"INSERT INTO RoomEntry (telephoneNumber,facilityCode,hospital,room,bed,groupId) VALUES " + sqlInsert; 

			this.getCurrentSession().createSQLQuery(sql).executeUpdate();
			
		} catch (Exception e) {
			logger.error(" ERROR running room entry insertBulk. insert = {}, error = {}", sql, e.getMessage());
			throw new IllegalStateException("room entry insertBulk failed", e);
		}		
		
	}
	
	/**
	 * Builds a native query joining each directory entry to its room row, adds the optional
	 * source, text and type filters and an optional sort, and returns the mapped rows in the order
	 * the database yields them.
	 */
	@Override
	public Collection<HL7PatientDirectoryEntry> searchBy(Long providerId, Long groupId, String directorySourceType,
                                                         String directorySourceId, String facilityCode,
                                                         SearchQuery searchQuery, List<String> departments,
                                                         String department, Integer start, Integer limit,
                                                         JSONArray jsonArraySort) {

		logger.debug("searchByCriteria invoked. criteriaQuery = {}, firstResult = {}, maxResults = {}, orderBy = {}", 
				new Object[]{
					searchQuery,
					start,
					limit, 
					String.valueOf(jsonArraySort)
		});

		StringBuilder sqlQueryBuilder = new StringBuilder();
		// Parameters are gathered while the SQL grows and bound only after createSQLQuery, because
		// each placeholder must already be in the text; a HashMap is enough since binding order
		// does not matter.
		Map<String, String> params = new HashMap<String, String>();

		//Selects
		sqlQueryBuilder.append("SELECT dir.id, "+
					    "    dir.department, "+
					    "    dir.deviceName, "+
					    "    dir.ePkid, "+
					    "    dir.email, "+
					    "    dir.firstName, "+
					    "    dir.groupId, "+
					    "    dir.homeNumber, "+
					    "    dir.lastName, "+
					    "    dir.manager, "+
					    "    dir.mobileNumber, "+
					    "    dir.partition_, "+
					    "    dir.providerId, "+
					    "    dir.status, "+
					    "    dir.telephoneNumber, "+
					    "    dir.telephoneNumber_view, "+
					    "    dir.title, "+
					    " 	 dir.type, "+
					    " 	 dir.externalDirectorySourceId, "+
					    "    room.bed, "+
					    " 	 room.room, "+
					    " 	 room.facilityCode, "+
					    "    room.hospital "+
					    "    FROM "
							);
		
		//From Entities
		sqlQueryBuilder.append( "DirectoryEntry dir ");
		// Comma join; the join conditions themselves are in the WHERE clause.
		sqlQueryBuilder.append(", RoomEntry room ");
		
		//Where
		sqlQueryBuilder.append("WHERE dir.groupId = " + groupId);
		// groupId and providerId are concatenated as numbers; a null Long produces "= null", which
		// matches no rows.
		sqlQueryBuilder.append( " AND dir.providerId = " + providerId);
		// A room row must share the entry's telephone number and satisfy the department condition
		// below; both must hold.
		sqlQueryBuilder.append(" AND dir.telephoneNumber = room.telephoneNumber " );	
		// The department must equal facilityCode, room and bed joined by hyphens, e.g. facility
		// "ICU", room "12", bed "B" requires department "ICU-12-B", so a room row with the same
		// number but another bed is excluded.
		sqlQueryBuilder.append(" AND dir.department = concat(room.facilityCode , \"-\" , room.room , \"-\" , room.bed) " );
		// A null facilityCode is bound as NULL, and "= NULL" is never true, so the search then
		// returns nothing.
		sqlQueryBuilder.append(" AND room.facilityCode = :facilityCode");
		params.put("facilityCode", facilityCode);
		// Room rows are also restricted to the same group, so rooms of other groups sharing a
		// number do not join.
		sqlQueryBuilder.append(" AND room.groupId = " + groupId);
		
		//filter by connector source
		if ( directorySourceId != null && !directorySourceId.equals("")){
			sqlQueryBuilder.append(" AND dir.externalDirectorySourceId = :directorySourceId");
			params.put("directorySourceId", directorySourceId);
		}
		
		if (searchQuery != null) {

			// The free-text query takes precedence: when it is non-blank, the first-name,
			// last-name and number fields are ignored. The blank check uses trim, but the pattern
			// keeps the untrimmed text, so " ann" becomes "% ann%".
			if (searchQuery.getQuery() != null && !"".equals(searchQuery.getQuery().trim())) {

			
				// %% in the format yields a literal %, so "ann" becomes "%ann%", a contains-match;
				// a % or _ typed by the user still acts as a wildcard.
				String queryFormat = String.format("%%%s%%", searchQuery.getQuery());

				sqlQueryBuilder.append(" AND ( ");
	
				// The same :query placeholder appears five times, and one map entry binds all of
				// them, so any one of the five columns matching is enough.
				sqlQueryBuilder.append("dir.firstName like :query ")
					.append("OR dir.lastName like :query ")
					.append("OR dir.telephoneNumber like :query ")
					.append("OR dir.partition_ like :query ")
					.append("OR dir.email like :query ");
				params.put("query", queryFormat);
		
				sqlQueryBuilder.append(" ) ");
				
			} else {

				// The field-specific conditions are joined with AND, so every non-blank field must
				// match.
				if (searchQuery.getQueryFirstName() != null && !"".equals(searchQuery.getQueryFirstName().trim())) {
	
					String queryFirstNameFormat = String.format("%%%s%%", searchQuery.getQueryFirstName());
					
					sqlQueryBuilder.append(" AND dir.firstName like :queryFirstName ");
					params.put("queryFirstName", queryFirstNameFormat);
	
				}

				if (searchQuery.getQueryLastName() != null && !"".equals(searchQuery.getQueryLastName().trim())) {
		
					String queryLastNameFormat = String.format("%%%s%%", searchQuery.getQueryLastName());
					
					sqlQueryBuilder.append(" AND dir.lastName like :queryLastName ");
					params.put("queryLastName", queryLastNameFormat);
		
				}

				if (searchQuery.getQueryNumber() != null && !"".equals(searchQuery.getQueryNumber().trim())) {
		
					String queryNumberFormat = String.format("%%%s%%", searchQuery.getQueryNumber());
					
					sqlQueryBuilder.append(" AND dir.telephoneNumber like :queryNumber ");
					params.put("queryNumber", queryNumberFormat);
		
				}
				

			}
		}
		
		
		// Limits results to one entry type when a non-empty type is given.
		if(directorySourceType!=null && !"".equals(directorySourceType))
		{
			sqlQueryBuilder.append(" AND dir.type = :directorySourceType ");
			params.put("directorySourceType", directorySourceType);
		}
		
		//sort
		if (jsonArraySort != null) {
			// sb starts as " Order by "; comparing against that text tells whether a valid sort
			// term has been added yet, which decides the comma and whether to append at all.
			StringBuilder sb = new StringBuilder(" Order by ");
			for (int i = 0; i < jsonArraySort.size(); i++) {
				JSONObject obj = (JSONObject)jsonArraySort.get(i);
				// Both values are cast to String, so a non-string property or direction throws
				// ClassCastException.
				String pro = (String)obj.get("property");
				String dir = (String)obj.get("direction");
				// column and direction cannot be bound, so only plain identifiers and asc/desc are accepted
				if (pro != null && !pro.equals("status") && !pro.equals("notes") && pro.matches("\\w+")) {
					if (dir != null && dir.matches("(?i)asc|desc")) {
						if (sb.toString().equals(" Order by "))
							sb.append("dir.").append(pro).append(" ").append(dir);
						else
							sb.append(",").append("dir.").append(pro).append(" ").append(dir);
					}
				}
			}
			// When no entry was valid, no ORDER BY is added and the rows come in database order.
			if (!sb.toString().equals(" Order by "))
				sqlQueryBuilder.append(sb);
		}

		SQLQuery query = this.getCurrentSession().createSQLQuery(sqlQueryBuilder.toString());
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Every parameter is bound with an explicit STRING type, so a null value still has a
			// known type.
			query.setParameter(param.getKey(), param.getValue(), StandardBasicTypes.STRING);
		}

		// list() runs the query; transformTuple builds one entry per row, and transformList passes
		// the list through unchanged, so a directory entry matching several room rows appears once
		// per match.
		return query
				.setResultTransformer(new ResultTransformer() {

					@Override
					public Object transformTuple(Object[] tuple, String[] aliases) {
						// Aliases are compared case-insensitively, so "HomeNumber" still matches
						// the homeNumber column; columns with no matching branch, such as status,
						// are left off the entry.
						HL7PatientDirectoryEntry multiDirectoryEntry = new HL7PatientDirectoryEntry();
						for (int i = 0; i < tuple.length; i++) {
							if("id".equalsIgnoreCase(aliases[i])) {
								// This cast expects the driver to report the numeric columns as
								// BigInteger, and a NULL in them fails at longValue(); groupId and
								// providerId below follow the same rule.
								multiDirectoryEntry.setId(((BigInteger)tuple[i]).longValue());
							}else if("department".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setDepartment((String) tuple[i]);
							}else if("deviceName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setDeviceName((String) tuple[i]);
							}else if("ePkid".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setePkid((String) tuple[i]);
							}else if("email".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setEmail((String) tuple[i]);
							}else if("firstName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setFirstName((String) tuple[i]);
							}else if("groupId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setGroupId(((BigInteger)tuple[i]).longValue());
							}else if("HomeNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setHomeNumber((String) tuple[i]);
							}else if("lastName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setLastName((String) tuple[i]);
							}else if("manager".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setManager((String) tuple[i]);
							}else if("mobileNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setMobileNumber((String) tuple[i]);
							}else if("partition_".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setPartition((String) tuple[i]);
							}else if("providerId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setProviderId(((BigInteger)tuple[i]).longValue());
							}else if("telephoneNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTelephoneNumber((String) tuple[i]);
							}else if("telephoneNumber_view".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTelephoneNumber_view((String) tuple[i]);
							}else if("title".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTitle((String) tuple[i]);
							}else if("type".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setType((String) tuple[i]);
							}else if("externalDirectorySourceId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setExternalDirectorySourceId((String) tuple[i]);
							}else if("bed".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setBed((String) tuple[i]);
							}else if("room".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setRoom((String) tuple[i]);
							}else if("facilityCode".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setFacilityCode((String) tuple[i]);
							}else if("hospital".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setHospital((String) tuple[i]);
							}
						}
						return multiDirectoryEntry;
					}

					@SuppressWarnings("rawtypes")
					@Override
					public List transformList(List collection) {
						return collection;
					}
				}).list();
	}
	
	/**
	 * Counts the rows searchBy would return for the same group, provider, facility, source, text
	 * query and type; sorting does not affect a count, so it is left out.
	 */
	@Override
	public Integer countEntriesSearchBy(Long providerId, Long groupId, String type, String directorySource,
										String facilityCode, SearchQuery searchQuery, String filter) {

		StringBuilder sqlQueryBuilder = new StringBuilder();
		Map<String, String> params = new HashMap<String, String>();
		
		//Selects
		sqlQueryBuilder.append("SELECT count(*) as total FROM " );

		//From Entities
		sqlQueryBuilder.append( "DirectoryEntry ").append("dir ");
		// Same comma join and conditions as searchBy, so the count stays in step with that query.
		sqlQueryBuilder.append(", RoomEntry ").append("room ");
		
		//Where
		sqlQueryBuilder.append("WHERE dir.groupId = " + groupId);
		sqlQueryBuilder.append(" AND dir.providerId = " + providerId);
		sqlQueryBuilder.append(" AND dir.telephoneNumber = room.telephoneNumber " );	
		// Same department rule as in searchBy: the department must equal facilityCode-room-bed.
		sqlQueryBuilder.append(" AND dir.department = concat(room.facilityCode , \"-\" , room.room , \"-\" , room.bed) " );
		sqlQueryBuilder.append(" AND room.facilityCode = :facilityCode");
		params.put("facilityCode", facilityCode);
		sqlQueryBuilder.append(" AND room.groupId = " + groupId);
		
		//filter by connector source
		if ( directorySource != null && !directorySource.equals("")){
			sqlQueryBuilder.append(" AND dir.externalDirectorySourceId = :directorySource");
			params.put("directorySource", directorySource);
		}
		
		if (searchQuery != null) {

			if (searchQuery.getQuery() != null && !"".equals(searchQuery.getQuery().trim())) {

			
				String queryFormat = String.format("%%%s%%", searchQuery.getQuery());

	
				sqlQueryBuilder.append(" AND ( ");
	
				sqlQueryBuilder.append("dir.firstName like :query ")
					.append("OR dir.lastName like :query ")
					.append("OR dir.telephoneNumber like :query ")
					.append("OR dir.partition_ like :query ")
					.append("OR dir.email like :query ");
				params.put("query", queryFormat);
		
				sqlQueryBuilder.append(" ) ");
				
			} else {

				if (searchQuery.getQueryFirstName() != null && !"".equals(searchQuery.getQueryFirstName().trim())) {
	
					String queryFirstNameFormat = String.format("%%%s%%", searchQuery.getQueryFirstName());
					
					sqlQueryBuilder.append(" AND dir.firstName like :queryFirstName ");
					params.put("queryFirstName", queryFirstNameFormat);
	
				}

				if (searchQuery.getQueryLastName() != null && !"".equals(searchQuery.getQueryLastName().trim())) {
		
					String queryLastNameFormat = String.format("%%%s%%", searchQuery.getQueryLastName());
					
					sqlQueryBuilder.append(" AND dir.lastName like :queryLastName ");
					params.put("queryLastName", queryLastNameFormat);
		
				}

				if (searchQuery.getQueryNumber() != null && !"".equals(searchQuery.getQueryNumber().trim())) {
		
					String queryNumberFormat = String.format("%%%s%%", searchQuery.getQueryNumber());
					
					sqlQueryBuilder.append(" AND dir.telephoneNumber like :queryNumber ");
					params.put("queryNumber", queryNumberFormat);
		
				}
				

			}
		}
		
		// Matches the directorySourceType filter in searchBy.
		if(type!=null && !"".equals(type)){
				sqlQueryBuilder.append(" AND dir.type = :type ");
				params.put("type", type);
			
		}
		
		// addScalar declares "total" as INTEGER, so uniqueResult returns an Integer and the cast
		// below holds whatever numeric type the driver reports for count(*).
		SQLQuery sq = this.getCurrentSession().createSQLQuery(sqlQueryBuilder.toString()).addScalar("total",StandardBasicTypes.INTEGER);
		int total = 0; 
		if (sq != null){
			for (Map.Entry<String, String> param : params.entrySet()) {
				sq.setParameter(param.getKey(), param.getValue(), StandardBasicTypes.STRING);
			}
			try {
				// If the query fails, total stays 0 and the error is only logged.
				total =  (Integer) sq.uniqueResult();
			} catch (Exception e) {
				logger.error(" Error calculating total EntriesSearchBy  : "+ e.getMessage()+" - " +e.getCause());
			}
		}
		
		return total; 
	}

	@Override
	public Collection<HL7PatientDirectoryEntry> findByTelephoneNumberAndCode(String type, String telephoneNumber,
                                                                             String code) {
		return null;
	}

	/**
	 * Looks up entries by room (criteria_1), bed (criteria_2) and facility code (criteria_3).
	 * Unlike searchBy, it does not restrict group, provider or the department pattern, so matches
	 * can come from any group, and no sort is applied.
	 */
	@Override
	public Collection<HL7PatientDirectoryEntry> findByCriteria(String type, String criteria_1, String criteria_2, String criteria_3) {
		
		StringBuilder sqlQueryBuilder = new StringBuilder();
		Map<String, String> params = new HashMap<String, String>();

		//Selects
		sqlQueryBuilder.append("SELECT dir.id, "+
					    "    dir.department, "+
					    "    dir.deviceName, "+
					    "    dir.ePkid, "+
					    "    dir.email, "+
					    "    dir.firstName, "+
					    "    dir.groupId, "+
					    "    dir.homeNumber, "+
					    "    dir.lastName, "+
					    "    dir.manager, "+
					    "    dir.mobileNumber, "+
					    "    dir.partition_, "+
					    "    dir.providerId, "+
					    "    dir.status, "+
					    "    dir.telephoneNumber, "+
					    "    dir.telephoneNumber_view, "+
					    "    dir.title, "+
					    " 	 dir.type, "+
					    " 	 dir.externalDirectorySourceId, "+
					    "    room.bed, "+
					    " 	 room.room, "+
					    " 	 room.facilityCode, "+
					    "    room.hospital "+
					    "    FROM "
							);
		
		//From Entities
		sqlQueryBuilder.append( "DirectoryEntry dir ");
		sqlQueryBuilder.append(", RoomEntry room ");
		
		//Where
		sqlQueryBuilder.append(" WHERE dir.telephoneNumber = room.telephoneNumber " );	
		// Each criterion is bound as a string; a null one compares with NULL and matches no rows.
		sqlQueryBuilder.append(" AND room.room  = :room");
		params.put("room", criteria_1);
		sqlQueryBuilder.append(" AND room.bed  = :bed");
		params.put("bed", criteria_2);
		sqlQueryBuilder.append(" AND room.facilityCode = :facilityCode");
		params.put("facilityCode", criteria_3);
		
		if(type!=null && !"".equals(type))
		{
			sqlQueryBuilder.append(" AND dir.type = :type ");
			params.put("type", type);
		}

		SQLQuery query = this.getCurrentSession().createSQLQuery(sqlQueryBuilder.toString());
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.setParameter(param.getKey(), param.getValue(), StandardBasicTypes.STRING);
		}

		// Rows are mapped exactly as in searchBy: aliases matched case-insensitively, numeric ids
		// read from BigInteger, and the list returned unchanged.
		return query
				.setResultTransformer(new ResultTransformer() {

					@Override
					public Object transformTuple(Object[] tuple, String[] aliases) {
						HL7PatientDirectoryEntry multiDirectoryEntry = new HL7PatientDirectoryEntry();
						for (int i = 0; i < tuple.length; i++) {
							if("id".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setId(((BigInteger)tuple[i]).longValue());
							}else if("department".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setDepartment((String) tuple[i]);
							}else if("deviceName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setDeviceName((String) tuple[i]);
							}else if("ePkid".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setePkid((String) tuple[i]);
							}else if("email".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setEmail((String) tuple[i]);
							}else if("firstName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setFirstName((String) tuple[i]);
							}else if("groupId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setGroupId(((BigInteger)tuple[i]).longValue());
							}else if("HomeNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setHomeNumber((String) tuple[i]);
							}else if("lastName".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setLastName((String) tuple[i]);
							}else if("manager".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setManager((String) tuple[i]);
							}else if("mobileNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setMobileNumber((String) tuple[i]);
							}else if("partition_".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setPartition((String) tuple[i]);
							}else if("providerId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setProviderId(((BigInteger)tuple[i]).longValue());
							}else if("telephoneNumber".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTelephoneNumber((String) tuple[i]);
							}else if("telephoneNumber_view".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTelephoneNumber_view((String) tuple[i]);
							}else if("title".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setTitle((String) tuple[i]);
							}else if("type".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setType((String) tuple[i]);
							}else if("externalDirectorySourceId".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setExternalDirectorySourceId((String) tuple[i]);
							}else if("bed".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setBed((String) tuple[i]);
							}else if("room".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setRoom((String) tuple[i]);
							}else if("facilityCode".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setFacilityCode((String) tuple[i]);
							}else if("hospital".equalsIgnoreCase(aliases[i])) {
								multiDirectoryEntry.setHospital((String) tuple[i]);
							}
						}
						return multiDirectoryEntry;
					}

					@SuppressWarnings("rawtypes")
					@Override
					public List transformList(List collection) {
						return collection;
					}
				}).list();
	}
}
