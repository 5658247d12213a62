package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.Terminals;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * API for interacting with terminals.
 */
public interface TerminalService {

	/**
	 * Retrieves the list of terminals. 
	 * 
	 * @return The list of terminals
	 */
	public Terminals getTerminals();


	/**
	 * Retrieves an existing terminal for a given id.
	 * 
	 * @param id the id of the terminal
	 * @return the terminal instance
	 */
	public Terminal getTerminal(Long id);


	/**
	 * Adds a new terminal.
	 * 
	 * @param terminal
	 * @param uriInfo
	 */
	public Response addTerminal(com.midator.platform.services.telephony.model.web.Terminal terminal, UriInfo uriInfo);


	/**
	 * Updates a terminal.
	 * 
	 * @param id the id of the terminal
	 * @param terminal
	 * @return the updated terminal
	 */
	public Terminal updateTerminal(Long id, com.midator.platform.services.telephony.model.web.Terminal terminal);


	/**
	 * Deletes a terminal.
	 * 
	 * @param id the id of the terminal
	 */
	public void deleteTerminal(Long id);


	/**
	 * Sets the DND status for a given terminal.  
	 * 
	 * @param terminalId the terminal id 
	 */
	public void setDndStatus(Long terminalId);

}
