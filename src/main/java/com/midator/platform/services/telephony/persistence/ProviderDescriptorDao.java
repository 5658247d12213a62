package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.ProviderDescriptor;

/**
 * A specialization of <code>GenericDao</code> for the <code>ProviderDescriptor</code>
 * class which defines methods that must be implemented for it.
 */
public interface ProviderDescriptorDao extends GenericDao<ProviderDescriptor, Long> {
}
