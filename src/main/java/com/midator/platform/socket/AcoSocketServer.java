/*
 * Listens on an injected server socket and handles one text command per connection, one client at
 * a time. The first line selects the action. "feedReceived" forwards two colon-separated fields to
 * the HL7 handler. "scheduleSync" runs a JSON event after a delay on its own Timer.
 * "changeLogLevel" and "getLogLevel" set or read a package's log level, and the latter replies on
 * the socket. Any other line is parsed as a JSON event, and triggerSyncEvent forwards sync-group
 * events to their handler. An I/O error from accept ends the loop.
 */
package com.midator.platform.socket;

import com.midator.platform.handler.HL7.HL7NewFeedHandler;
import com.midator.platform.handler.syncgroup.SyncGroupEventHandler;
import com.midator.platform.log.ChangeLogLevel;
import com.midator.platform.services.security.AcoAfterLoginProcessing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("acoSocketServer")
public class AcoSocketServer implements Runnable {
	
	private final Logger logger = LoggerFactory.getLogger(AcoAfterLoginProcessing.class);
	
	/**
	 * Compared case-insensitively with the event's Name field.
	 */
	private static String SYNC_GROUP = "SyncGroupInfoEvent";

	
	@Autowired
	ServerSocket acoServerSocket;
	
	@Autowired
	private HL7NewFeedHandler hl7NewFeedHandler;
	
	@Autowired 
	private SyncGroupEventHandler syncGroupEventHandler;
	
	@Autowired
	private ChangeLogLevel changeLogLevel;
	
	@Override
	public void run() {
		try {
			// Connections are served one after another, so a slow client delays every later one.
			while (true) {
				Socket clientSocket = acoServerSocket.accept();
				try {

				InputStream input = clientSocket.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				// Only the first line is read; anything after it is ignored.
				String line = reader.readLine();

				if (line == null) {
					clientSocket.close();
					continue;
				}

				if (line.startsWith("feedReceived")) {
					// For example, "feedReceived:a:b" splits into three parts and passes "a" and
					// "b"; any parts past the third are dropped.
					String info[] = line.split(":");
					logger.debug("Event received from aco server: " + line);
					if (info.length < 3) {
						logger.error("Malformed event received from aco server: " + line);
					} else if (hl7NewFeedHandler != null) {
						hl7NewFeedHandler.onNewFeedEventReceived(info[1],info[2]);
					}
				} else if (line.startsWith("scheduleSync")) {
					// expected form: scheduleSync|<key>=<delay ms>|<json event>
					String info[] = line.split("\\|");
					logger.debug("Event received from aco server: " + line);
					
					// For example, "scheduleSync|delay=5000|{...}" gives info[1] = "delay=5000",
					// which splits into "delay" and "5000", so the delay is 5000 ms. The key name
					// is not checked.
					String[] delayEntry = info.length >= 3 ? info[1].split("=") : new String[0];
					long delayl = -1;
					if (delayEntry.length >= 2) {
						try {
							delayl = Long.parseLong(delayEntry[1]);
						} catch (NumberFormatException e) {
							delayl = -1;
						}
					}
					// A missing, non-numeric or negative delay all leave delayl at or below -1,
					// which is rejected here.
					if (delayl < 0) {
						logger.error("Malformed event received from aco server: " + line);
					} else {
						// The JSON is the third pipe-separated part, so JSON that contains a pipe
						// would arrive cut short.
						final String json = info[2];
						final Timer timer = new Timer("Timer");
										
						final TimerTask task = new TimerTask() {
							@Override
							public void run() {
								triggerSyncEvent(json);
							}
						};
						// The task runs once; a delay of 0 runs it as soon as the timer thread
						// can.
						timer.schedule(task, delayl);
					}
					
				} else if(line.startsWith("changeLogLevel")){
					String info[] = line.split("\\|");
					logger.debug("Event received from aco server: " + line);
					if (info.length < 3) {
						logger.error("Malformed event received from aco server: " + line);
					} else {
						// For example, "changeLogLevel|DEBUG|com.x" sets level DEBUG for package
						// com.x.
						String level = info[1];
						String packageName = info[2];
						changeLogLevel.setLogLevel(level, packageName);
					}
				}else if(line.startsWith("getLogLevel")){
					String info[] = line.split("\\|");
					if (info.length < 2) {
						logger.error("Malformed event received from aco server: " + line);
					} else {
						String packageName = info[1];
						String level = changeLogLevel.getLogLevel(packageName);
						// Auto-flush is on, so println sends the level before the socket is
						// closed.
						PrintWriter out =
						         new PrintWriter(clientSocket.getOutputStream(), true);
	            		 out.println(level);
					}
				}else {
					triggerSyncEvent(line);
				}
								
				clientSocket.close();
				} catch (IOException e) {
					logger.error("Error handling event from aco server " + e);
				} finally {
					// Closes the socket even after an IOException; closing an already closed
					// Socket has no effect.
					try {
						clientSocket.close();
					} catch (IOException e) {
						logger.error("Error closing aco server client socket " + e);
					}
				}
			}
		} catch (IOException io) {
			// Reached only when accept fails, and it ends this run.
			logger.error("Error starting socket to listen for aco server events " + io);
		}
	}

    /**
     * Parses the line as a JSON object and, when its Name matches SYNC_GROUP, hands its "configs"
     * array to the sync group handler. JSON that is not an object, or fields of the wrong type,
     * raise ClassCastException and are logged as malformed. Text that is not JSON only prints a
     * stack trace.
     */
    private void triggerSyncEvent(String line) {
    	JSONParser jsonParser = new JSONParser();
    	
		try {
			JSONObject event = (JSONObject) jsonParser.parse(line);
			String eventName = (String) event.get("Name");
			// A missing Name gives null, and equalsIgnoreCase(null) is false, so the event is
			// ignored.
			if (SYNC_GROUP.equalsIgnoreCase(eventName)) {
			    String info[] = line.split(":");
			    logger.debug("Event received from aco server: " + line);
			    if (syncGroupEventHandler != null) {
			        JSONArray configs = (JSONArray) event.get("configs");
			        syncGroupEventHandler.onSyncGroupEvent(configs);
			    }
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			logger.error("Malformed event received from aco server: " + line);
		}
    }

	
}
