/*
 * Reads Note entities through the Hibernate Criteria API, each finder narrowing by note type plus
 * at most one further key (ePkid, address id or call id) and, in the author-aware variants, a
 * visibility rule. The class-level MANDATORY propagation makes Spring reject any call made outside
 * an already open transaction, so callers must start one first. Every query runs on the session
 * returned by the inherited getCurrentSession and is reduced to distinct root notes before being
 * returned as a list.
 */
package com.midator.platform.services.note.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.note.model.Note;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Hibernate implementation of the NoteDao interface.
 */
@Repository("noteDao")
@Transactional(propagation=Propagation.MANDATORY )
public class NoteDaoHibernateImpl 
    extends AbstractGenericDaoHibernateImpl<Note, Long>
    implements NoteDao {
	
	/**
	 * The first four finders below log their arguments at debug level; the address and call
	 * finders log nothing.
	 */
	private final Logger logger = LoggerFactory.getLogger(NoteDaoHibernateImpl.class);
	/**
	 * Criteria property paths handed to Restrictions.eq; they must match mapped Note property
	 * names, not table column names.
	 */
	private static final String NOTE_TYPE="noteType";
	private static final String EPKID="ePkid";
	private static final String TELEPHONE_NUMBER="ePkid";
	private static final String ADDRESS_ID="addressId";
	private static final String CALL_ID="ciscoCallId";
	
    /**
     * Supplies Note.class to the generic base class through the hook it declares.
     */
    @Override
    protected Class<Note> getDomainClass() {
        return Note.class;
    }

	@Override
	public Collection<Note> findByNoteType(String noteType) {

        logger.debug("findByNoteType invoked. findByAuthorId = {}",
                new Object[] { noteType });

        // DISTINCT_ROOT_ENTITY removes repeated Note instances from the list, so a note matched
        // through several joined rows appears only once.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	@Override
	public Collection<Note> findByAuthorIdEpkidAndNoteType(Long authorUserId, String ePkid, String noteType) {
        logger.debug("findByAuthorIdAndNoteType invoked. authorUserId = {}, noteType = {}",
                new Object[] { authorUserId, noteType });

        // The or clause is the visibility rule: a note passes if the given user wrote it or its
        // private_ flag is false. For example, a private note by user 7 is returned when
        // authorUserId is 7 but not when it is 8.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(EPKID, ePkid))
                .add(Restrictions.or(Restrictions.eq("author.id", authorUserId),
                		Restrictions.eq("private_", false)))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	@Override
	public Collection<Note> findByEPkIdIdAndNoteType(String ePkid, String noteType) {
        logger.debug("findByEPkIdIdAndNoteType invoked. findByEPkIdIdAndNoteType = {}",
                new Object[] { noteType, ePkid });

        // Unlike findByAuthorIdEpkidAndNoteType, no author or private_ check is applied, so
        // private notes of every author on that ePkid are returned.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(EPKID, ePkid))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();

	}

	@Override
	public Collection<Note> findByThelephoneNumberAndNoteType(Long telephoneNumber, String noteType) {
        logger.debug("findByThelephoneNumberAndNoteType invoked. findByThelephoneNumberAndNoteType = {}",
                new Object[] { noteType, telephoneNumber });

        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(EPKID, telephoneNumber))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}


	@Override
	public Collection<Note> findByAddressIdAndNoteType(Long addressId, String noteType) {
        // Matches on address id and note type only, with no private_ filter.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(ADDRESS_ID, addressId))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}
	
	@Override
	public Collection<Note> findByAuthorIdAndAddressIdAndNoteType(Long authorUserId, Long addressId, String noteType) {
        // Same author-or-public rule as the ePkid variant, here scoped to one address.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(ADDRESS_ID, addressId))
                .add(Restrictions.or(Restrictions.eq("author.id", authorUserId),
                		Restrictions.eq("private_", false)))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	
	@Override
	public Collection<Note> findByCallIdAndNoteType(String callId, String noteType) {
        // The call id is compared against the ciscoCallId property named by CALL_ID.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(CALL_ID, callId))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	@Override
	public Collection<Note> findByAuthorIdAndCallIdAndNoteType(Long authorUserId, String callId, String noteType) {
        // Returns the user's own notes on the call plus any note on it whose private_ flag is
        // false.
        return this.getCurrentSession().createCriteria(Note.class)
                .add(Restrictions.eq(NOTE_TYPE, noteType))
                .add(Restrictions.eq(CALL_ID, callId))
                .add(Restrictions.or(Restrictions.eq("author.id", authorUserId),
                		Restrictions.eq("private_", false)))
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}
}
