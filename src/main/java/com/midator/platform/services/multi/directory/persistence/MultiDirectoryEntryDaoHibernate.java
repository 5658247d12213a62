/*
 * Abstract Hibernate-backed base that binds the entry key type to Long and takes generic
 * persistence from AbstractGenericDaoHibernateImpl. It implements none of MultiDirectoryEntryDao's
 * own methods, leaving them to concrete subclasses.
 */
package com.midator.platform.services.multi.directory.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;

public abstract class MultiDirectoryEntryDaoHibernate<T> 
	extends AbstractGenericDaoHibernateImpl<T, java.lang.Long> 
	implements MultiDirectoryEntryDao<T> {

    private static final String TELEPHONE_NUMBER = "telephoneNumber";

    private static final String LAST_NAME = "lastName";

    private static final String FIRST_NAME = "firstName";

    private static final String PROVIDER_ID = "providerId";

    private static final String GROUP_ID = "groupId";

    private static final String EPKID = "ePkid";

    /**
     * The entry's id property is named plain "id".
     */
    private static final String DIRECTORY_ENTRY_ID = "id";

}
