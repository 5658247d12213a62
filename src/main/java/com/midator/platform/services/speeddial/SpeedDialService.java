package com.midator.platform.services.speeddial;

import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntries;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;

import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * A SpeedDialService serves as an integration point between an application and Midator Speed Dial Services.
 */
public interface SpeedDialService {
    /**
     * Creates an empty {@link SpeedDial}.
     * 
     * @param name The name of the new empty Speed Dial.
     * @param description The description of the new Speed Dial.
     * 
     * @return A new empty {@link SpeedDial}. You are responsible for setting the {@link SpeedDialEntry}'s.
     */
    SpeedDial addSpeedDial(String name,
                           String description);

    /**
     * Removes the Speed Dial with the given id.
     * 
     * @param speedDialId The id of the Speed Dial we wish to remove.
     * @return True when successfully removed.
     */
    boolean removeSpeedDial(Long speedDialId);

    /**
     * Retrieves the collection of Speed Dial Resources available to the current user.
     * 
     * @return Speed Dial Resources for the current user.
     */
    List<SpeedDial> getSpeedDialByUser();

    /**
     * For the given Speed Dial id, we import the given Speed Dial entries.
     * 
     * @param speedDialId The Speed Dial id we are importing speed dial entries into.
     * @param speedDialEntries The {@link SpeedDialEntry}'s to import.
     * @return The result of the import.
     */
    Response importSpeedDialEntries(Long speedDialId,
                                    Collection<SpeedDialEntry> speedDialEntries);

    /**
     * Updates an existing Speed Dial resource in Midator Services.
     * 
     * @param speedDial The existing {@link SpeedDial} that is updated.
     * @return The result of the update.
     */
    Response updateSpeedDial(SpeedDial speedDial);

    /**
     * Returns the Speed Dial Template.
     * 
     * @return The Speed Dial Template.
     */
    Response getTemplate();

    /**
     * Searches for all {@link SpeedDialEntry}'s that match the search criteria.
     * 
     * @param searchString
     * @param speedDialId
     * @param firstResult
     * @param pageSize
     * @param sortProperties
     * @param sortDirection
     * @param isPublic
     * @return A {@link SpeedDialEntries} collection that matches the search criteria.
     */
    SpeedDialEntries searchSpeedDial(String searchString,
                                     Long speedDialId,
                                     int firstResult,
                                     int pageSize,
                                     String sortProperties,
                                     String sortDirection,
                                     Boolean isPublic);

    /**
     * For a given {@link SpeedDial} return all {@link SpeedDialEntry}'s.
     * 
     * @param speedDialId The id of a given {@link SpeedDial}.
     * @param firstResult
     * @param pageSize
     * @param sortProperties
     * @return A {@link SpeedDialEntries} collection that is filtered to match the {@link SpeedDialEntry} for the given
     *         {@link SpeedDial}.
     */
    SpeedDialEntries getSpeedDialEntries(Long speedDialId,
                                         int firstResult, int pageSize,
                                         String sortProperties);

    /**
     * Adds a {@link SpeedDialEntry} to the given {@link SpeedDial}.
     * 
     * @param speedDialId A given {@link SpeedDialEntry} is associated to the given {@link SpeedDial}.
     * @param speedDialEntry An individual {@link SpeedDialEntry} that is added to {@link SpeedDial}.
     * @return The result of the addition.
     */
    Response addIndividualEntry(Long speedDialId,
                                SpeedDialEntry speedDialEntry);

    /**
     * Removes the {@link SpeedDialEntry}.
     * 
     * @param speedDialEntryId The {@link SpeedDialEntry} to remove.
     * @return The result of the removal.
     */
    Response removeIndividualEntry(Long speedDialEntryId);

    /**
     * For a given {@link SpeedDial} remove all {@link SpeedDialEntry}'s.
     * 
     * @param speedDialId A given {@link SpeedDial}.
     */
    void purgeSpeedDialEntries(Long speedDialId);
    
    /**
     * For a given {@link SpeedDialEntry} update it.
     */
    Response updateSpeedDialEntry(SpeedDialEntry speedDialEntry);
    
    
    /**
     * For a list of speed dial entries, retrieve their status.
     */
    Response retrieveStatus(Long providerId,  SpeedDialEntries speedDialEntries);
    
    /**
     * Synchronize Speed Dial Entries associated with speedDialId.
     * @param speedDialId
     * @return true if successfully synchronized
     */
    boolean syncronizeSpeedDial(Long speedDialId);
}
