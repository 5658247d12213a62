package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.CallHistory;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.Connections;
import com.midator.platform.services.telephony.model.HuntPilotList;
import com.midator.platform.services.telephony.model.ParkedCall;
import com.midator.platform.services.telephony.model.ParkedCalls;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Call control for connections and addresses. Connections are named by string ids; the methods
 * that create a new call leg take a UriInfo to build its location.
 */
public interface CallService {

	/**
	 * Retrieves the connection information by the specified id.
	 * @param connectionId the id of the connection.
	 * @return the requested connection information.
	 */
	Connection getConnection(String connectionId);
	
	/**
	 * Lists all the active connections the user has.
	 * @return a list of information of the active connections.
	 */
	Connections getConnections();

	/**
	 * Places a call from the given address to the destination number.
	 * @param sourceAddress the address from which the call should be placed.
	 * @param destination the number to dial.
	 * @param uriInfo needed for creating the path to the connection.
	 */
	Response placeCall(Address sourceAddress, String destination, UriInfo uriInfo);
	
	/**
	 * Terminates the connection.
	 * @param connectionId the id of the connection. 
	 * @return a response to generate the proper code when a problem happens. 
	 */
	Response endCall(String connectionId);
	
	/**
	 * Answers the call referenced by the given connection.
	 * @param connectionId the connection that holds the call to be answered.
	 */
	void answerCall(String connectionId);
	
	/**
	 * Redirects the call directly to voice mail.
	 * @param connectionId the connection that holds the call to be forwarded.
	 * @param voicemailDn the extension of the user voice mail. e.g. 5001
	 */
	Response redirectToVoicemail(String connectionId, String voicemailDn);
	
	/**
	 * Puts the call referenced by the give connection id on hold.
	 * @param connectionId the id of the connection whose call will be put on hold.
	 * @return a URI to the new connection. A new connection is created.
	 */
	Response holdCall(String connectionId);
	
	/**
	 * Releases from hold the call referenced by the given connection id.
	 * @param connectionId the id of the connection whose call will be retrieved from hold.
	 */
	Response unholdCall(String connectionId);
	
	/**
	 * Parks the call referenced by the connection id.
	 * @param connectionId the connection id of the call to park.
	 * @return the call park DN which holds the call.
	 */
	ParkedCall parkCall(String connectionId);
	
	/**
	 * Unparks this call from a call park DN.
	 * @param address the terminal from which the call should be retrieved.
	 * @param parkDn the call park DN where the call is held.
	 */
	void unparkCall(Address address, String parkDn, UriInfo uriInfo);
	
	/**
	 * Transfers the call directly to the final destination.
	 * @param connectionId the connection of the call to transfer.
	 * @param finalDestination the number the call is transferred to.
	 */
	Response directTransferCall(String connectionId, String finalDestination);
	
	/**
	 * Transfers the call between the two connections.
	 * @param connectionId the connection of the call to transfer.
	 * @param connectionId2 the connection the call is transferred to.
	 */
	Response transferCall(String connectionId, String connectionId2);
	
	
	/**
	 * Consults a party that may then join the conference.
	 * @param connectionId the connection of the current call.
	 * @param destination the party to consult.
	 * @param uriInfo needed for creating the path to the connection.
	 */
	Response consultConferenceParty(String connectionId, String destination, UriInfo uriInfo);

	/**
	 * Conferences all indicated connections.
	 * @param connectionId a connection participating on the call to be conferenced.
	 * @param connections the additional connections to be conferenced.
	 * @return a representation of the call leg that will later join the conference.
	 */
	Response conferenceCall(String connectionId, List<String> connections);

	/**
	 * Dials dialTo as a consultation from the call on connectionId; uriInfo builds the location of
	 * the new leg.
	 */
	Response consultParty(String connectionId, String dialTo, UriInfo uriInfo);

	/**
	 * Sends the call on connectionId on to dialTo without answering it here.
	 */
	Response redirectCall(String connectionId, String dialTo);
	
	/**
	 * Return a list of parked calls 
	 * @return a list of Parked Calls 
	 */
	ParkedCalls getParkedCalls();
	
	/**
	 * Return the call History for the current user
	 * @return the call History for the current user
	 */
	CallHistory getCallHistory();
	
	/**
	 * Return the emergency call History for the current user
	 * @return the emergency call History for the current user
	 */
	CallHistory getEmergencyCallHistory();

	/**
	 * Return the current hunt pilot(hunt)
	 * @return the current hunt pilot(hunt)
	 */
	HuntPilotList getHunt();
	
	/**
	 * Set the hunt pilot of this device to the specific hunt pilot (hunt)
	 * @param huntPilot the hunt pilot to be set
	 * @return Returns true if the hunt was set successfully
	 */
	boolean setHunt(String huntPilot);
	
	
	/**
	 * Returns the ping result
	 * @return the ping result
	 */
	boolean getPing();
	
}
