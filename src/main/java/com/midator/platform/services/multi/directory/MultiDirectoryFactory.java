/*
 * Answers directory listing and search requests for a group, branching on the source type. HL7
 * sources are resolved from a composite id to a directory source and a facility, fetched whole
 * through the RoomEntryDao bean, given patient names from that facility's patients, optionally
 * filtered by the search query, and paged in memory, with total counted before paging. Other
 * sources are counted and paged by DirectoryEntryDao. Department names come from DirectoryEntryDao
 * for non-HL7 sources and are turned into a Departments result by AxlQueryProcessor.
 */
package com.midator.platform.services.multi.directory;

import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.FacilityRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.mongo.repository.PatientRepository;
import com.midator.platform.services.axl_query.AxlQueryProcessor;
import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.multi.directory.model.HL7PatientDirectoryEntry;
import com.midator.platform.services.multi.directory.model.MultiDirectoryEntries;
import com.midator.platform.services.multi.directory.mongo.model.Facility;
import com.midator.platform.services.multi.directory.mongo.model.Patient;
import com.midator.platform.services.multi.directory.persistence.MultiDirectoryEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class MultiDirectoryFactory {

	private final Logger logger = LoggerFactory.getLogger(MultiDirectoryFactory.class);

	/**
	 * Compared as DIRECTORY_HL7.equals(...), so a null type takes the non-HL7 branch instead of
	 * throwing.
	 */
	private static String DIRECTORY_HL7 = "HL7";

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private GroupConfigDao groupConfigDao;

	@Autowired
	private DeviceDao deviceDao;

	@Autowired
	private GroupRepository groupRepository;

	@Autowired
	private DirectorySourceRepository directorySoureRepository;

	@Autowired
	private PatientRepository patientRepository;

	@Autowired
	private FacilityRepository facilityRepository;

	@Autowired
	private DirectoryEntryDao directoryEntryDao;

	@Autowired
	private AxlQueryProcessor axlQueryProcessor;

	/**
	 * Returns one page of a directory source's entries together with the total available, without
	 * any search terms.
	 */
	@Transactional
	public MultiDirectoryEntries directories(final String type, final String directorySourceId,
			final GroupConfig groupConfig, int start, int limit, JSONArray jsonArraySort) {

		MultiDirectoryEntries multiDirectoryEntries = new MultiDirectoryEntries();
		Collection<? extends DirectoryEntry> mdirectoryEntries;
		Integer total;

		if (DIRECTORY_HL7.equals(type)) {
			// HL7 source ids have the form "<directorySourceId>_<facilityId>"
			String directorySourceIdTemp = directorySourceId;
			String facilityId = "";
			Facility facility = null;
			// Only the first two split parts are used: "src_fac" gives source "src" and facility
			// "fac", and for "a_b_c" the "c" is dropped. The full id, underscore included, is
			// still what goes to searchBy below.
			if (directorySourceId.contains("_")) {
				String[] directorySourceIdSplitedArray = directorySourceId.split("_");
				directorySourceIdTemp = directorySourceIdSplitedArray[0];
				facilityId = directorySourceIdSplitedArray[1];
				facility = facilityRepository.findOne(facilityId);

			}

			DirectorySource directorySource = directorySoureRepository.findOne(directorySourceIdTemp);

			// The room DAO is fetched by bean name on every call and cast to a generic
			// MultiDirectoryEntryDao, so its results are handled as DirectoryEntry collections.
			@SuppressWarnings("unchecked")
			MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao = (MultiDirectoryEntryDao<Entry>) beanFactory
					.getBean("RoomEntryDao");

			// Patients are matched to the facility by its name, the same value
			// MultiDirectoryBuilder stores as a room's facility code.
			List<Patient> lstPatient = patientRepository.findByFacilityCode(facility.getName());

			// Start and limit are passed as 0 here; paging is done afterwards on the returned
			// collection, so total is the size of everything this call returns.
			mdirectoryEntries = (Collection<? extends DirectoryEntry>) multiDirectoryEntryDao.searchBy(
					groupConfig.getProviderId(), groupConfig.getId(), directorySource.getDirectorySourceType(),
					directorySourceId, facility.getName(), null, new ArrayList<String>(), null,
					0, 0, jsonArraySort);

			// Names are merged before counting and paging, so each entry on the page already
			// carries its matching patient's first and last name.
			mergePatientAndFacility(mdirectoryEntries, lstPatient);

			// For 25 entries with start 20 and limit 10, total is 25 and the page holds entries 20
			// to 24; a start past the end gives an empty page with the same total.
			total = mdirectoryEntries.size();

			Collection<DirectoryEntry> mdirectoryEntries2 = new ArrayList<>();

			// page through the full result in memory
			for (int i = start; i < mdirectoryEntries.size() && i < start + limit; i++) {
				((List<DirectoryEntry>) mdirectoryEntries2).add(((List<DirectoryEntry>) mdirectoryEntries).get(i));
			}
			mdirectoryEntries = mdirectoryEntries2;
		} else {
			// Non-HL7 sources are counted and fetched in the database with an empty SearchQuery
			// and the same provider, group, source and type. The two calls take department and the
			// list in opposite order, and each gets null in the department slot.
			total = directoryEntryDao.countDirectoryEntriesSearchBy(groupConfig.getProviderId(), groupConfig.getId(),
					directorySourceId, type, new SearchQuery(), null, new ArrayList<String>(), start, limit, false);

			mdirectoryEntries = directoryEntryDao.searchBy(groupConfig.getProviderId(), groupConfig.getId(),
					directorySourceId, type, new SearchQuery(), new ArrayList<String>(), null, start, limit,
					jsonArraySort);
		}

		multiDirectoryEntries.setTotal(total);
		multiDirectoryEntries.setDirectoryEntries(mdirectoryEntries);
		return multiDirectoryEntries;
	}

	/**
	 * Like directories, but narrows the result by searchQuery and, for non-HL7 sources, by
	 * department.
	 */
	@Transactional
	public MultiDirectoryEntries searchDirectories(String directorySourceType, String directorySourceId,
			SearchQuery searchQuery, String department, final GroupConfig groupConfig, final Group groupMongo,
			int start, int limit, JSONArray jsonArraySort) {

		MultiDirectoryEntries multiDirectoryEntries = new MultiDirectoryEntries();
		Integer total = 0;
		Collection<? extends DirectoryEntry> mdirectoryEntries = null;

		if (DIRECTORY_HL7.equals(directorySourceType)) {
			String directorySourceIdTemp = directorySourceId;
			String facilityId = "";
			Facility facility = null;
			if (directorySourceId.contains("_")) {
				String[] directorySourceIdSplitedArray = directorySourceId.split("_");
				directorySourceIdTemp = directorySourceIdSplitedArray[0];
				facilityId = directorySourceIdSplitedArray[1];
				facility = facilityRepository.findOne(facilityId);

			}

			DirectorySource directorySource = directorySoureRepository.findOne(directorySourceIdTemp);

			@SuppressWarnings("unchecked")
			MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao = (MultiDirectoryEntryDao<Entry>) beanFactory
					.getBean("RoomEntryDao");

			List<Patient> lstPatient = patientRepository.findByFacilityCode(facility.getName());

			mdirectoryEntries = (Collection<? extends DirectoryEntry>) multiDirectoryEntryDao.searchBy(
					groupConfig.getProviderId(), groupConfig.getId(), directorySource.getDirectorySourceType(),
					directorySourceId, facility.getName(), null, new ArrayList<String>(), null,
					0, 0, jsonArraySort);

			mergePatientAndFacility(mdirectoryEntries, lstPatient);

			// The filter runs in memory after the merge, so entries are tested with their patient
			// names already filled in. A null query, or one whose isQuery is false, keeps every
			// entry.
			if (searchQuery != null && searchQuery.isQuery()) {
				Collection<DirectoryEntry> mdirectoryEntries2 = new ArrayList<>();
				for (DirectoryEntry directoryEntry : mdirectoryEntries) {
					if (searchQuery.isMatch(directoryEntry)) {
						mdirectoryEntries2.add(directoryEntry);
					}
				}
				mdirectoryEntries = mdirectoryEntries2;
			}

			// Total counts the filtered entries before the page is cut.
			total = mdirectoryEntries.size();

			Collection<DirectoryEntry> mdirectoryEntries2 = new ArrayList<>();

			for (int i = start; i < mdirectoryEntries.size() && i < start + limit; i++) {
				((List<DirectoryEntry>) mdirectoryEntries2).add(((List<DirectoryEntry>) mdirectoryEntries).get(i));
			}

			mdirectoryEntries = mdirectoryEntries2;
		} else {
			// Null, "CUCM" and "AXL" all become "AXL"; any other type is kept as given.
			directorySourceType = (directorySourceType != null
					&& (directorySourceType != null && (!directorySourceType.equals("CUCM")
							&& !directorySourceType.equals("AXL")))) ? directorySourceType : "AXL";

			// This compares by reference; it is true only because the line above assigns the "AXL"
			// literal, which is interned. The call manager's rows are stored with group 0.
			Long providerId = groupConfig.getProviderId();

			Long groupId = (directorySourceType == "AXL") ? 0L : groupConfig.getId();

			// Without a query or a non-empty department nothing is fetched and the result is an
			// empty list with total 0, so a bare search never lists a whole non-HL7 directory.
			if ((searchQuery != null && searchQuery.isQuery())
					|| (department != null && !"".equals(department))) {

				total = directoryEntryDao.countDirectoryEntriesSearchBy(providerId, groupId, directorySourceId,
						directorySourceType, searchQuery, department, null, start, limit, false);

				mdirectoryEntries = directoryEntryDao.searchBy(providerId, groupId, directorySourceId,
						directorySourceType, searchQuery, null, department, start, limit, jsonArraySort);

			} else {
				total = 0;
				mdirectoryEntries = new ArrayList<>();
			}
		}

		multiDirectoryEntries.setTotal(total);
		multiDirectoryEntries.setDirectoryEntries(mdirectoryEntries);
		return multiDirectoryEntries;
	}

	/**
	 * Fills first and last names into HL7 entries in place. Each entry is cast to
	 * HL7PatientDirectoryEntry, so the collection must hold only that type. An entry takes the
	 * names of a patient whose room number and bed equal its room and bed, ignoring case: room
	 * "101", bed "a" matches a patient in "101"/"A". Every patient is checked, so when several
	 * match, the last one in lstPatient wins, and an entry with no match keeps its names.
	 */
	private void mergePatientAndFacility(Collection<? extends DirectoryEntry> mdirectoryEntries,
			List<Patient> lstPatient) {
		for (DirectoryEntry directoryEntry : mdirectoryEntries) {
			HL7PatientDirectoryEntry patientDirectoryEntry = (HL7PatientDirectoryEntry) directoryEntry;
			if (patientDirectoryEntry != null) {
				for (Patient p : lstPatient) {
					if (p != null && patientDirectoryEntry.getRoom().equalsIgnoreCase(p.getRoomNumber())
							&& patientDirectoryEntry.getBed().equalsIgnoreCase(p.getBed())) {
						patientDirectoryEntry.setFirstName(p.getFirstName());
						patientDirectoryEntry.setLastName(p.getLastName());
					}
				}
			}
		}
	}

	/**
	 * Lists the department names of a non-HL7 directory source. For HL7 no lookup is made, and a
	 * null list is handed to buildDepartmentsFromQueryResponse.
	 */
	@Transactional
	public Departments searchDepartment(String directorySourceType, String directorySourceId,
			final GroupConfig groupConfig, final Group groupMongo, final boolean isMultiDirectoryEnable) {

		Departments departments = null;
		Collection<String> departmentList = null;
		if (!DIRECTORY_HL7.equals(directorySourceType)) {
			Long providerId = groupConfig.getProviderId();
			directorySourceType = (directorySourceType != null
					&& (directorySourceType != null && (!directorySourceType.equals("CUCM")
							&& !directorySourceType.equals("AXL")))) ? directorySourceType : "AXL";

			// The group's department filter applies whenever multi-directory is off; when it is
			// on, it applies only to AXL sources, and other sources list all their departments.
			if (!isMultiDirectoryEnable) {
				departmentList = directoryEntryDao.findDepartmentsByDirectorySource(providerId,
						directorySourceId, directorySourceType, groupMongo.getDepartmentFilter());

			} else {
				if ("AXL".equals(directorySourceType)) {
					departmentList = directoryEntryDao.findDepartmentsByDirectorySource(providerId,
							directorySourceId, directorySourceType, groupMongo.getDepartmentFilter());
				} else {
					departmentList = directoryEntryDao.findDepartmentsByDirectorySource(providerId,
							directorySourceId, directorySourceType, null);
				}

			}
		}

		departments = axlQueryProcessor.buildDepartmentsFromQueryResponse(departmentList);

		return departments;
	}

}
