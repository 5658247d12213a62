/*
 * Round-trips one group through the repository: save, findOne, update, then the custom finders by
 * configuration id and by a list of ids, and a lookup of an id that was never saved.
 */
package com.midator.platform.mongo.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midator.platform.WebApp;
import com.midator.platform.mongo.model.Group;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class GroupRepositoryTest {

	@Test
	public void customMethodsFindUpdateAndQueryGroups() throws Exception {
		GroupRepository groupRepository = WebApp.context().getBean(GroupRepository.class);
		// A random configuration id makes this group the only one findByConfigId can match, so
		// get(0) is the group saved here.
		String configId = UUID.randomUUID().toString();
		Group group = new Group();
		group.setName("first floor");
		group.setConfigurationId(configId);
		groupRepository.save(group);

		Group found = groupRepository.findOne(group.getId());
		found.setQueueHuntPilotNumbers("7001");
		groupRepository.update(found);

		assertEquals("7001", groupRepository.findOne(group.getId()).getQueueHuntPilotNumbers());
		assertEquals(group.getId(), groupRepository.findByConfigId(configId).get(0).getId());
		// Only one of the two listed ids exists, so the list finder returns one group and the
		// unknown id adds nothing.
		assertEquals(1, groupRepository.findByListExternalGroupId(Arrays.asList(group.getId(), "none")).size());
		assertNull(groupRepository.findOne("5f0000000000000000000000"));
	}
}
