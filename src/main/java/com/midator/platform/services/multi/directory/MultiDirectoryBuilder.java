/*
 * Builds HL7 directory entries from stored facilities. It loads the facilities whose ids are in
 * lstFacilities and emits one DirectoryEntry per room, each with an attached RoomEntry holding
 * that room's trimmed details, and it copies the given provider and group ids onto every entry.
 * Any exception stops the walk and is logged with its message only; the entries added before it
 * are still returned, and an empty list comes back when nothing is found.
 */
package com.midator.platform.services.multi.directory;

import com.midator.platform.mongo.repository.FacilityRepository;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.multi.directory.model.RoomEntry;
import com.midator.platform.services.multi.directory.mongo.model.Facility;
import com.midator.platform.services.multi.directory.mongo.model.Room;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Component("multiDirectoryBuilder")
public class MultiDirectoryBuilder {

	private final Logger logger = LoggerFactory.getLogger(MultiDirectoryBuilder.class);

	@Autowired
	private FacilityRepository facilityRepository;

	@Transactional
	public Collection<DirectoryEntry> getHL7DirectoryEntries(String externalDirectorySourceId,
			List<String> lstFacilities, Long providerId, Long groupId) {

		Collection<DirectoryEntry> directoryEntries = new ArrayList<>();

		try {
			Collection<Facility> facilityCollection = facilityRepository.findAllByIds(lstFacilities);

			for (Facility facility : facilityCollection) {
				// A facility with a null room list yields no entries rather than failing.
				if (facility.getRooms() != null) {
					for (Room room : facility.getRooms()) {
						DirectoryEntry directoryEntry = new DirectoryEntry();
						// Spring's trimAllWhitespace strips every whitespace character, not only
						// the ends, so " 555 0100 " becomes "5550100".
						directoryEntry.setTelephoneNumber(StringUtils.trimAllWhitespace(room.getPhoneNumber()));
						// Patient names are left as placeholders here
						directoryEntry.setFirstName("-");
						directoryEntry.setLastName("-");
						directoryEntry.setEmail("-");
						directoryEntry.setTelephoneNumber_view(StringUtils.trimAllWhitespace(room.getPhoneNumber()));
						directoryEntry.setProviderId(providerId);
						directoryEntry.setGroupId(groupId);
						// Department reads facility-room-bed: facility "North", room "101", bed
						// "A" gives "North-101-A".
						directoryEntry
								.setDepartment(facility.getName() + "-" + room.getRoomNumber() + "-" + room.getBed());
						// This underscore-joined id is the form MultiDirectoryFactory splits on
						// "_" to recover the source and the facility.
						directoryEntry.setExternalDirectorySourceId(externalDirectorySourceId + "_" + facility.getId());
						directoryEntry.setType("HL7");
						RoomEntry roomEntry = new RoomEntry();
						roomEntry.setTelephoneNumber(StringUtils.trimAllWhitespace(room.getPhoneNumber()));
						roomEntry.setBed(StringUtils.trimAllWhitespace(room.getBed()));
						// The facility name is stored as the facility code, matching
						// MultiDirectoryFactory's patient lookup by facility name through
						// findByFacilityCode.
						roomEntry.setFacilityCode(StringUtils.trimAllWhitespace(facility.getName()));
						roomEntry.setHospital(StringUtils.trimAllWhitespace(room.getHospital()));
						roomEntry.setRoom(StringUtils.trimAllWhitespace(room.getRoomNumber()));
						roomEntry.setGroupId(groupId);
						directoryEntry.setWildcaEntry(roomEntry);
						directoryEntries.add(directoryEntry);
					}
				}
			}

		} catch (Exception e) {
			logger.error("There were an issue getting HL7 Rooms/Directory from Mongo: " + e.getMessage());
		}

		return directoryEntries;
	}

}
