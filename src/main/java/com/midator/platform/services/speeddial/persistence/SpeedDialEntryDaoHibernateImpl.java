/*
 * Reads, counts, inserts and deletes SpeedDialEntry rows through the current Hibernate session,
 * using three query styles: Criteria queries, HQL bulk deletes and native SQL strings. The
 * Criteria finders hand their filters to listByCriteria, which adds paging, ordering and
 * de-duplication in one place. The native searches build their ORDER BY from a JSON sort array,
 * keeping only pairs that pass isSortable. Bulk loading is a two-step protocol:
 * prepareBulkInsertSql is called once per entry on a shared builder to produce comma-separated
 * value tuples, and insert then prefixes the column list and runs the statement. Write methods use
 * MANDATORY propagation, so they must be called inside an existing transaction.
 */
package com.midator.platform.services.speeddial.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;

import java.util.Collection;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/*
 * SpeedDialEntryDaoHibernateImpl is the concrete implementation
 * for SpeedDialEntryDao.
 */
@Repository("speedDialEntryDao")
public class SpeedDialEntryDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<SpeedDialEntry, Long> implements
		SpeedDialEntryDao {

	/**
	 * These constants serve both as Criteria property names and as column names in the native SQL
	 * below, so renaming one changes both kinds of query.
	 */
	private static final String TELEPHONE_NUMBER = "number";
	private static final String TELEPHONE_NUMBER_VIEW = "number_view";
	private static final String NAME = "name";
	private static final String DEPARTMENT = "department";
	private static final String PARTITION = "partition";
	private static final String EMAIL = "email";
	private static final String PROVIDER_DESCRIPTOR = "providerId";
	private static final String SPEED_DIAL = "speedDialId";
	private static final String SPEED_DIAL_ID = "id";
	/**
	 * Restricts a client-supplied sort property to letters, digits, underscore and dot, so a
	 * qualified name such as sp.name passes but anything containing spaces, quotes or parentheses
	 * does not.
	 */
	private static final Pattern SORT_PROPERTY = Pattern.compile("[A-Za-z0-9_.]+");
	
	private final Logger logger = LoggerFactory.getLogger(SpeedDialEntryDaoHibernateImpl.class);

	// Method to fetch all the departments by provider id
	@Override
	@Transactional
	public Collection<String> findAllDepartmentsByProviderId(final Long providerId) {
		logger.debug("findAllDepartmentsByProviderId invoked");
		// Returns each non-null department once, sorted A to Z, by projecting the distinct
		// department values; the nested criteria steps into the providerId property and matches
		// its identifier against the argument.
		return getCurrentSession().createCriteria(SpeedDialEntry.class).setProjection(Projections.distinct(Projections.property(DEPARTMENT)))
				.add(Restrictions.isNotNull(DEPARTMENT))
				.addOrder(Order.asc(DEPARTMENT))
				.createCriteria(PROVIDER_DESCRIPTOR)
				.add(Restrictions.idEq(providerId))
				.list();
	}

	@Override
	@Transactional
	public Collection<SpeedDialEntry> findByCriteria(final Long providerId, final String firstName, final String lastName, final String telephoneNumber, 
			final String partition, final String department, final String groupId, final String speedDialName, final Integer firstResult, 
			final Integer maxResults, final String orderBy, final Boolean ascending) {
		logger.debug("searchByCriteria invoked. firstName = {}, lastName = {}, telephoneNumber = {}, department = {}, firstResult = {}, maxResults = {}, orderBy = {}, " +
				"ascending = {}", new Object[]{firstName, lastName, telephoneNumber, department, firstResult, maxResults, orderBy, ascending});
		// Each filter is added only when its argument is non-null and non-empty, so calling with
		// every filter null returns all entries, paged by listByCriteria.
		final Criteria criteria = getCurrentSession().createCriteria(SpeedDialEntry.class);
		if (providerId != null){
			criteria.add(Restrictions.eq(PROVIDER_DESCRIPTOR, providerId));
		}
		if (firstName != null && !"".equals(firstName)){
			// Wrapping the value as %value% makes this a substring match: "ann" becomes "%ann%"
			// and matches "Joanna".
			criteria.add(Restrictions.like(NAME, String.format("%%%s%%", firstName)));
		}
		if (telephoneNumber != null && !"".equals(telephoneNumber)){
			criteria.add(Restrictions.like(TELEPHONE_NUMBER, String.format("%%%s%%", telephoneNumber)));
		}
		if (partition != null && !"".equals(partition)){
			criteria.add(Restrictions.like(PARTITION, String.format("%%%s%%", partition)));
		}
		if (department != null && !"".equals(department)){
			criteria.add(Restrictions.eq(DEPARTMENT, department));
		}
		if( speedDialName != null && !"".equals(speedDialName)){
			// Both this exact match and the firstName substring match above apply to the same name
			// property, so when both are given a row must satisfy both.
			criteria.add(Restrictions.eq(NAME, speedDialName));
		}
		return listByCriteria(criteria, firstResult, maxResults, orderBy, ascending);
	}
	
	@Override
	@Transactional
	public Collection<SpeedDialEntry> searchBy(String query, String speedDialId, String ownerId, int start, int limit, JSONArray jsonArraySort) {
		logger.debug(
		"searchBy invoked. criteriaQuery = {}, firstResult = {}, maxResults = {}, orderBy = {}, "+
		"ascending = {}", query, start, limit, jsonArraySort);
		
		StringBuilder sqlQueryBuilder = new StringBuilder();
		
		// Native SQL against the schema-qualified table; ownerId is always required, so the other
		// filters only narrow one owner's rows.
		sqlQueryBuilder.append("SELECT * FROM ")
		.append("fp.SpeedDialEntry sp ")
		.append("WHERE sp.ownerId = :ownerId");
		
		String queryFormat = null;
		if (query != null && !"".equals(query)){
			queryFormat = String.format("%%%s%%", query);
			sqlQueryBuilder.append(" AND ( ");
			// One %query% pattern is bound to every column, so a row matches when any of name,
			// number, partition_, department or email contains the text.
			sqlQueryBuilder.append("sp.name like :query ")
			.append("OR sp.number like :query ")
			.append("OR sp.partition_ like :query ")
			.append("OR sp.department like :query ")
			.append("OR sp.email like :query ");
			
			sqlQueryBuilder.append(" ) ");
		}
		
		boolean hasSpeedDialId = speedDialId != null && !"".equals(speedDialId);
		if (hasSpeedDialId){
			sqlQueryBuilder.append(" AND sp.speedDialId = :speedDialId ");
		}
		
		// Pairs that fail the null checks or isSortable are skipped, and if none are kept the bare
		// " Order by " prefix is never appended.
		if(jsonArraySort!=null){
			StringBuilder sb = new StringBuilder(" Order by ");
			for (int i = 0; i < jsonArraySort.size(); i++) {
				JSONObject obj = (JSONObject) jsonArraySort.get(i);
				String pro = (String) obj.get("property");
				String dir = (String) obj.get("direction");
				if (pro != null && dir != null && isSortable(pro, dir)) {
					if(i==0){
						sb.append(pro).append(" ").append(dir);
					}else{
						sb.append(",").append(pro).append(" ").append(dir);
					}
				}
			}
			if(!sb.toString().equals(" Order by ")){
				sqlQueryBuilder.append(sb);
			}
		}
		// Uses the MySQL LIMIT offset,count form: start=20, limit=10 returns rows 21 through 30 of
		// the filtered, ordered result.
		sqlQueryBuilder.append(" LIMIT "+start+","+limit);
		Session currentSession = getCurrentSession();
		Query qry = currentSession
						.createSQLQuery(sqlQueryBuilder.toString())
						.addEntity(SpeedDialEntry.class);
		// Parameters are bound only when their placeholders were appended above, keeping the bound
		// names and the SQL text in step.
		qry.setParameter("ownerId", String.valueOf(ownerId));
		if (queryFormat != null){
			qry.setParameter("query", queryFormat);
		}
		if (hasSpeedDialId){
			qry.setParameter("speedDialId", speedDialId);
		}
		
		return qry.list();
	}

	@Override
	@Transactional
	public Collection<SpeedDialEntry> findByExample(final Long providerId, final SpeedDialEntry speedDialEntry, final Integer firstResult, 
			final Integer maxResults, final String orderBy, final Boolean ascending) {
		logger.debug("searchByExample invoked. " +
				"speedDialEntry = {}, firstResult = {}, maxResults = {}, orderBy = {}, ascending = {}",
				new Object[]{speedDialEntry, firstResult, maxResults, orderBy, ascending});

		final Criteria criteria = getCurrentSession().createCriteria(SpeedDialEntry.class);
		// Example.create leaves out properties that are null on the probe entity, and enableLike
		// compares its string properties with LIKE, so any % in those values acts as a wildcard.
		criteria.add(Example.create(speedDialEntry)
				.enableLike());
		
		return listByCriteria(criteria, firstResult, maxResults, orderBy, ascending);
	}

	/**
	 * Because start and limit are primitive ints, passing a null firstResult or maxResults from
	 * the public finders throws a NullPointerException during unboxing.
	 */
	private Collection<SpeedDialEntry> listByCriteria(final Criteria criteria, final int start, final int limit, final String orderBy, final Boolean ascending) {
		logger.debug(
				"listByCriteria invoked. providerId, "
				+ "criteria = {}, firstResult = {}, maxResults = {}, orderBy = {}, "
				+ "ascending = {}", criteria, start, limit, orderBy, ascending);
		criteria.setFirstResult(start);
		criteria.setMaxResults(limit);

		if (orderBy != null) {
			// Only an explicit Boolean.FALSE sorts descending; a null ascending flag sorts
			// ascending.
			if (ascending != null && ascending == false) {
				criteria.addOrder(Order.desc(orderBy));
			} else {
				criteria.addOrder(Order.asc(orderBy));
			}
		}
		// Removes repeated root entities from the page after it has been fetched, so the result
		// holds each SpeedDialEntry once.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		return criteria.list();
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void save(final Collection<SpeedDialEntry> speedDialEntries) {
		logger.debug("save invoked. speedDialEntries = {}", speedDialEntries);

		// A null or empty collection does nothing; otherwise each entry is saved in turn in the
		// caller's transaction.
		if(speedDialEntries != null && !speedDialEntries.isEmpty()){
			final Session currentSession = getCurrentSession();
			for (final SpeedDialEntry speedDialEntry : speedDialEntries) {
				currentSession.save(speedDialEntry);
			}
		}
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAll() {
		logger.debug("deleteAll invoked");
		// HQL bulk delete runs directly in the database and skips per-entity cascades and
		// session-cache updates.
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry").executeUpdate();
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAllByProviderId(final Long providerId) {
		logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry WHERE providerId = :providerId").setParameter("providerId", providerId).executeUpdate();
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAllBySpeedDialId(String externalSpeedDialId) {
		logger.debug("deleteAllBySpeedDialId invoked. speedDialId = {}", externalSpeedDialId);
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry WHERE speedDialId = :speedDialId").setParameter("speedDialId", externalSpeedDialId).executeUpdate();
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAllBySpeedDialIdAndOwnerId(String externalSpeedDialId, String ownerId) {
		logger.debug("deleteAllBySpeedDialIdAndOwnerId invoked. speedDialId = {}, ownerId = {}", externalSpeedDialId, ownerId);
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry WHERE speedDialId = :speedDialId AND ownerId = :ownerId")
				.setParameter("speedDialId", externalSpeedDialId).setParameter("ownerId", ownerId).executeUpdate();
	}

	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteById(Long id) {
		logger.debug("deleteById invoked. speedDialId = {}", id);
		// Entries hold their parent's externalId rather than its primary key, so the subquery
		// turns the SpeedDial id into that externalId before deleting.
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry WHERE speedDialId in (select externalId from SpeedDial where id = :id )")
		                   .setParameter("id", id).executeUpdate();
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAllByUserId(String userId) {
		logger.debug("deleteAllByUserId invoked. speedDialId = {}", userId);
		getCurrentSession().createQuery("DELETE FROM SpeedDialEntry WHERE ownerId = :ownerId")
		                   .setParameter("ownerId", String.valueOf(userId)).executeUpdate();
	}
	

	@Override
	@Transactional
	public Collection<SpeedDialEntry> findBySpeedDialIdAndOwnerId(final String speedDialId, final String ownerId, final int start, final int limit, JSONArray jsonArraySort) {
		logger.debug("findBySpeedDialId invoked. speedDialId = {}", speedDialId);
		
		String sqlQuery = "";
		StringBuilder sb = new StringBuilder("");
		if(jsonArraySort!=null){
			sb.append(" Order by ");
			for (int i = 0; i < jsonArraySort.size(); i++) {
				JSONObject obj = (JSONObject) jsonArraySort.get(i);
				String pro = (String) obj.get("property");
				String dir = (String) obj.get("direction");
				// Beyond isSortable, status and notes are never accepted as sort properties here,
				// and the comma is chosen by checking whether any pair has been appended yet.
				if (pro != null && !pro.equals("status") && !pro.equals("notes") && dir != null && isSortable(pro, dir)) {
					if(sb.toString().equals(" Order by ")){
						sb.append(pro).append(" ").append(dir);
					}else{
						sb.append(",").append(pro).append(" ").append(dir);
					}
				}
			}
			if(sb.toString().equals(" Order by ")){
				sb = new StringBuilder("");
			}
		}
		// start=0 with limit=0 means no paging and returns every matching row; any other pair,
		// such as start=0, limit=25, adds LIMIT 0,25.
		if(start==0 && limit==0){
			sqlQuery = "SELECT * FROM "+getDomainClass().getSimpleName()+" WHERE speedDialId = :speedDialId AND ownerId = :ownerId "
					+ "" +sb.toString();
			
		}else{
			sqlQuery = "SELECT * FROM "+getDomainClass().getSimpleName()+" WHERE speedDialId = :speedDialId AND ownerId = :ownerId "
					+sb.toString()+" LIMIT "+start+","+limit;
		}
		
		
		return getCurrentSession().createSQLQuery(sqlQuery)
				   				  .addEntity(SpeedDialEntry.class)
				   				  .setParameter("speedDialId", String.valueOf(speedDialId))
				   				  .setParameter("ownerId", String.valueOf(ownerId))
				   				  .list();
	}
	
	@Override
	@Transactional
	public Collection<SpeedDialEntry> findBySpeedDialId(final String speedDialId) {
		logger.debug("findBySpeedDialId invoked. speedDialId = {}", speedDialId);
		final Criteria criteria = getCurrentSession().createCriteria(SpeedDialEntry.class)
				.add(Restrictions.eq("speedDialId", speedDialId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return criteria.list();
	}
	
	@Override
	@Transactional
	public SpeedDialEntry findByIdAndNumber(Long speedDialId, String number) {
		
		// Matches the number as a substring and compares the id column with the argument;
		// uniqueResult throws if more than one row matches and returns null if none does.
		String sqlQuery = new StringBuilder()
								.append("SELECT * FROM ").append(getDomainClass().getSimpleName())
								.append(" WHERE ").append(TELEPHONE_NUMBER).append(" LIKE CONCAT('%', :number, '%') AND  ")
								.append(SPEED_DIAL_ID).append(" = ").append(speedDialId)
								.toString();
		return (SpeedDialEntry) getCurrentSession().createSQLQuery(sqlQuery)
												   .addEntity(SpeedDialEntry.class)
												   .setParameter("number", String.valueOf(number))
												   .uniqueResult();
	}
	
	@Override
	@Transactional
	public SpeedDialEntry findByNameAndNumberAndEmailAndSpeedDialId(String name, String number ,String email, String speedDialId) {
		
		// Compares the number_view column rather than number; because of String.valueOf, a null
		// argument is bound as the text "null" and not as SQL NULL.
		String sqlQuery = new StringBuilder()
								.append("SELECT * FROM ").append(getDomainClass().getSimpleName())
								.append(" WHERE ").append(TELEPHONE_NUMBER_VIEW).append(" = :number AND  ")
								.append(NAME).append(" = :name AND ")
								.append(EMAIL).append(" = :email AND ")
								.append(SPEED_DIAL).append(" = :speedDialId")
								.toString();
		return (SpeedDialEntry) getCurrentSession().createSQLQuery(sqlQuery)
												   .addEntity(SpeedDialEntry.class)
												   .setParameter("number", String.valueOf(number))
												   .setParameter("name", String.valueOf(name))
												   .setParameter("email", String.valueOf(email))
												   .setParameter("speedDialId", String.valueOf(speedDialId))
												   .uniqueResult();
	}
	
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void insert(String sqlInsert) {
		logger.debug("save invoked. insert = {}", sqlInsert);
		String sql = "";
		try{
			// The column order here must match the value order written by prepareBulkInsertSql,
			// since sqlInsert carries only the VALUES tuples.
			sql = "INSERT INTO SpeedDialEntry (`department`,`ePkid`,`email`,`name`,`number`,`number_view`,`partition_`,`providerId`,`status`,`speedDialId`,`ownerId`,`speedDialTabName`) VALUES " +sqlInsert;
			getCurrentSession().createSQLQuery(sql).executeUpdate();
		}catch(Exception e){
			// Logs the full statement and rethrows, so the failure still reaches the transaction
			// that encloses this call.
			logger.error(" ERROR running speedDial insertBulk. insert = {}, error = {}", sql, e.getMessage());
			throw e;
		}
	}
	
	@Override
	public String prepareBulkInsertSql(SpeedDialEntry speedDialEntry, boolean isFinalDevice, StringBuilder stringsqlBuilder) {

		String number_view = speedDialEntry.getNumber_view();
		// Every string value goes through sqlLiteral before being placed between single quotes;
		// providerId and the status ordinal are written as bare numbers.
		number_view = sqlLiteral(number_view);
		// A null getStatus() throws a NullPointerException here, while a null string field is
		// written as 'null' because sqlLiteral uses String.valueOf.
		stringsqlBuilder.append("('" + sqlLiteral(speedDialEntry.getDepartment()) + "','" + sqlLiteral(speedDialEntry.getePkid()) + "'," + "'"
				+ sqlLiteral(speedDialEntry.getEmail()) + "','" + sqlLiteral(speedDialEntry.getName()) + "','" + sqlLiteral(speedDialEntry.getNumber())
				+ "','" + number_view + "','" + sqlLiteral(speedDialEntry.getPartition()) + "'," + speedDialEntry.getProviderId()
				+ "," + speedDialEntry.getStatus().ordinal() + ",'" + sqlLiteral(speedDialEntry.getSpeedDialId()) + "',"
				+ "'" + sqlLiteral(speedDialEntry.getOwnerId())+"','"+sqlLiteral(speedDialEntry.getSpeedDialTabName())+"')");

		// A comma follows every tuple except the one flagged final, so a run of three calls with
		// the last flagged final yields (..),(..),(..).
		if (isFinalDevice == false) {
			stringsqlBuilder.append(",");
		}

		// Returns the whole builder content so far, not just the tuple added by this call.
		return stringsqlBuilder.toString();

	}

	@Override
	@Transactional
	public Collection<SpeedDialEntry> findAssociatedDevicesByDeviceNameAndProviderId(final String deviceName, final Long providerId) {
		// Links an entry to a device when the entry's number equals the device line, and to its
		// SpeedDial through externalId, so the provider filter applies to the SpeedDial, not to
		// the entry.
		final String sqlQuery = "SELECT spe.* FROM  fp.SpeedDialEntry spe " +
								"INNER JOIN fp.Device dev ON spe.number = dev.line " +
								"INNER JOIN fp.SpeedDial sp ON sp.externalId = spe.speedDialId " +
								"WHERE dev.name = :deviceName AND  sp.providerId = " + providerId;
		return getCurrentSession().createSQLQuery(sqlQuery)
				   				  .addEntity(SpeedDialEntry.class)
				   				  .setParameter("deviceName", String.valueOf(deviceName))
				   				  .list();
	}
	
	@Override
	@Transactional
	public Collection<SpeedDialEntry> findAssociatedDevicesByDeviceNameAndProviderIdAndTelephone(final String deviceName, final String number, final Long providerId) {
		
		final String sqlQuery = "SELECT spe.* FROM  fp.SpeedDialEntry spe " +
								"INNER JOIN fp.Device dev ON spe.number = dev.line " +
								"INNER JOIN fp.SpeedDial sp ON sp.externalId = spe.speedDialId " +
								"WHERE dev.name = :deviceName AND dev.line = :number AND  sp.providerId = " + providerId;
		return getCurrentSession().createSQLQuery(sqlQuery)
				   				  .addEntity(SpeedDialEntry.class)
				   				  .setParameter("deviceName", String.valueOf(deviceName))
				   				  .setParameter("number", String.valueOf(number))
				   				  .list();
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public Integer countSpeedDialEntries(String speedDialId, String ownerId)
	{
		logger.debug("countDevices.");
		final String sqlQuery = "SELECT COUNT(*) as total FROM "+getDomainClass().getSimpleName()+" WHERE speedDialId = :speedDialId AND ownerId = :ownerId";
		// addScalar fixes the COUNT result type as Integer, so the cast holds whatever numeric
		// type the driver returns.
		return (Integer) getCurrentSession().createSQLQuery(sqlQuery).addScalar("total", StandardBasicTypes.INTEGER)
				.setParameter("speedDialId", String.valueOf(speedDialId))
				.setParameter("ownerId", String.valueOf(ownerId))
				.uniqueResult();
	}
	
	@Override
	public Collection<SpeedDialEntry> findSpeedDialEntryByIds(String ids) {
		
		// The ids text is inserted as-is between the parentheses, so callers pass a ready
		// comma-separated list such as 4,7,9.
		String sqlQuery = "SELECT *"+" FROM  fp."+getDomainClass().getSimpleName()+" WHERE "+SPEED_DIAL_ID+" IN ("+ids+")";
		
		return getCurrentSession().createSQLQuery(sqlQuery).addEntity(SpeedDialEntry.class).list();
	
	}

	private static String sqlLiteral(Object value) {
		// Backslashes are doubled before quotes are escaped; reversing the order would double the
		// backslash added for each quote. Example: O'Brien becomes O\'Brien.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	private static boolean isSortable(String property, String direction) {
		// Accepts asc or desc in any letter case with surrounding spaces trimmed, together with a
		// property made only of SORT_PROPERTY characters.
		String dir = direction.trim();
		return SORT_PROPERTY.matcher(property).matches()
				&& ("asc".equalsIgnoreCase(dir) || "desc".equalsIgnoreCase(dir));
	}

	@Override
	protected Class<SpeedDialEntry> getDomainClass() {
		
		return SpeedDialEntry.class;
	}

	@Override
	public Integer countSpeedDialEntriesSearchBy(String query, String speedDialId, String ownerId, Integer start, Integer limit) {
		logger.debug("countSpeedDialEntriesSearchBy");
		StringBuilder sqlQueryBuilder = new StringBuilder();
		
		// Applies the same ownerId, query and speedDialId filters as searchBy but without ORDER BY
		// or LIMIT, so it counts every row searchBy can page through.
		String	sqlQuery = "SELECT COUNT(*) as total FROM "+getDomainClass().getSimpleName()+" WHERE ownerId = :ownerId ";
		
		sqlQueryBuilder.append(sqlQuery);
		
		String queryFormat = null;
		// Unlike searchBy, a query made only of spaces is treated as absent here because of the
		// trim.
		if (query != null && query != null && !"".equals(query.trim())){
			queryFormat = String.format("%%%s%%", query);
			sqlQueryBuilder.append(" AND ( ");
			sqlQueryBuilder.append(" number like :query ")
			.append("OR name like :query ")
			.append("OR partition_ like :query ")
			.append("OR department like :query ")
			.append("OR email like :query ");
			
			sqlQueryBuilder.append(" ) ");
		}
		
		boolean hasSpeedDialId = speedDialId != null && !"".equals(speedDialId);
		if (hasSpeedDialId){
			// Without a leading space this relies on the query block above ending in a space, or
			// on the ownerId clause ending in one when no query is given.
			sqlQueryBuilder.append("AND speedDialId = :speedDialId");
		}
		
		Query qry = getCurrentSession()
				.createSQLQuery(sqlQueryBuilder.toString())
				.addScalar("total", StandardBasicTypes.INTEGER);
		qry.setParameter("ownerId", String.valueOf(ownerId));
		if (queryFormat != null){
			qry.setParameter("query", queryFormat);
		}
		if (hasSpeedDialId){
			qry.setParameter("speedDialId", speedDialId);
		}
		
		return (Integer) qry.uniqueResult();
	}

}
