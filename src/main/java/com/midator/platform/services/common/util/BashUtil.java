/*
 * Gathers host health figures and provider validation results by running shell scripts and turning
 * their line-by-line output into a JSON object or summary strings. getSystemHealth pre-fills every
 * key with a default and overwrites only the keys whose prefix appears in the script output, so
 * callers always receive the full key set. getProviders parses provider records from one script,
 * and getValidateProviders takes such a list, runs a validation script per configured address and
 * records each outcome on the provider objects themselves. Each method catches and logs its own
 * exceptions, returning whatever was collected so far.
 */
package com.midator.platform.services.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BashUtil {

    private static final Logger logger = LoggerFactory.getLogger(BashUtil.class);
    /**
     * Read only when building the tick value in getValidateProviders: ticks are milliseconds times
     * TICKS_PER_MILLISECOND plus this offset.
     */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000L;

    private static final String PATH_SCRIPT = "/home/akkadianuser/scripts/";

    private static final String MONGO_USER = "";
    private static final String MONGO_PWD = "";
    private static final String MYSQL_USER = "";
    private static final String MYSQL_PWD = "";

    /**
     * Each command goes through Runtime.exec(String), which splits the string on whitespace, so
     * the script path and any appended arguments must not contain spaces.
     */
    private static final String CMD_PROVIDERS = "sh " + PATH_SCRIPT + "get_providers.sh";
    private static final String CMD_VALIDATE_PROVIDERS = "sh " + PATH_SCRIPT + "get_validate_providers.sh";
    private static final String CMD_ALL = "sh " + PATH_SCRIPT + "get_health_system_info.sh";


    /**
     * Fills the three identity fields with empty strings.
     */
    public static final JSONObject getSystemHealth() {
        return getSystemHealth("", "", "");
    }

    public static final JSONObject getSystemHealth(final String prodName, final String hwd, final String version) {
        return getSystemHealth(prodName, hwd, version, null);
    }
    
    /**
     * The three identity values are copied as given; every other key starts at a default and
     * changes only if the script prints a matching line. CUCMStatus, AXLStatus, HAStatus and
     * AppacheStatus are never changed here and keep their defaults.
     */
    public static final JSONObject getSystemHealth(final String prodName, final String hwd, final String version, final ArrayList<MongoProvider> listMongoProviders) {
        // response  to return
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("ProducName", prodName);
        jsonBody.put("Hwd", hwd);
        jsonBody.put("Version", version);
        // Defaults go in first because JSONObject.replace, inherited from HashMap, only overwrites
        // keys that already exist; a key left out here could never be filled by the loop below.
        jsonBody.put("CPUUsages", "0%");
        jsonBody.put("MemTotal", "0MB");
        jsonBody.put("MemUsed", "0MB");
        jsonBody.put("DiskTotal", "0MB");
        jsonBody.put("DiskUsed", "0MB");
        jsonBody.put("KestrelStatus", "failed");
        jsonBody.put("TomcatStatus", "failed");
        jsonBody.put("MongoStatus", "failed");
        jsonBody.put("MySqlDBStatus", "failed");
        jsonBody.put("JTAPIStatus", "failed");
        jsonBody.put("DirectorySize", "0");
        jsonBody.put("TotalDevice", "0");
        jsonBody.put("CUCMStatus", "no validated");
        jsonBody.put("AXLStatus", "no validated");
        jsonBody.put("HAStatus", "none");
        jsonBody.put("AppacheStatus", "none");


        Runtime runTime = Runtime.getRuntime();
        String line = "";
        String status = "failed";
        BufferedReader reader = null;
        try {
            String output = "";

            // The output is read only after the script has exited.
            Process process = runTime.exec(CMD_ALL + "  " );
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // This is for to be sure that we received a expected string, if not we ignore it.
            while ((line = reader.readLine()) != null) {

                logger.debug("LINE:" + line);

                // Each recognised prefix is removed and the rest trimmed, e.g. "CPU USAGE: 12%"
                // stores "12%" under CPUUsages; String.replace removes every occurrence of the
                // prefix text, not only the leading one.
                if (line.startsWith("CPU USAGE:")) {
                    jsonBody.replace("CPUUsages", line.replace("CPU USAGE:", "").trim());
                } else if (line.startsWith("MEM TOTAL:")) {
                    jsonBody.replace("MemTotal", line.replace("MEM TOTAL:", "").trim());
                } else if (line.startsWith("MEM USAGE:")) {
                    jsonBody.replace("MemUsed", line.replace("MEM USAGE:", "").trim());
                } else if (line.startsWith("DISK TOTAL:")) {
                    jsonBody.replace("DiskTotal", line.replace("DISK TOTAL:", "").trim());
                } else if (line.startsWith("DISK USAGE:")) {
                    jsonBody.replace("DiskUsed", line.replace("DISK USAGE:", "").trim());
                } else if (line.startsWith("KESTREL:")) {
                    jsonBody.replace("KestrelStatus", line.replace("KESTREL:", "").trim());
                } else if (line.startsWith("TOMCAT:")) {
                    jsonBody.replace("TomcatStatus", line.replace("TOMCAT:", "").trim());
                } else if (line.startsWith("MONGO:")) {
                    jsonBody.replace("MongoStatus", line.replace("MONGO:", "").trim());
                } else if (line.startsWith("MYSQL:")) {
                    jsonBody.replace("MySqlDBStatus", line.replace("MYSQL:", "").trim());
                } else if (line.startsWith("JTAPI:")) {
                    jsonBody.replace("JTAPIStatus", line.replace("JTAPI:", "").trim());
                } else if (line.startsWith("ENTRIES:")) {
                    jsonBody.replace("DirectorySize", line.replace("ENTRIES:", "").trim());
                } else if (line.startsWith("DEVICES:")) {
                    jsonBody.replace("TotalDevice", line.replace("DEVICES:", "").trim());
                } else {
                    logger.error("Error getting INFO SYSTEM HEALTH from SHELL:" + line);
                }
            }


        } catch (Exception e) {
            // Any failure, such as the script not starting, is logged with the last line read, and
            // the partly filled object is still returned.
            logger.error("Error loading SYSTEM INFO: error = {},  line {}", e.getMessage(), line);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { }
        }

        return jsonBody;
    }
    
    /**
     * Returns two summary strings, CUCM first and AXL second, and also writes number, version and
     * status onto each MongoProvider, so the passed list is changed in place.
     */
    public static String[] getValidateProviders(ArrayList<MongoProvider> listProv) {

        Runtime runTime = Runtime.getRuntime();
        BufferedReader reader = null;
        String line = "";
        ArrayList<MongoProvider> aProv = new ArrayList();

		// Group 3 captures the text between the version tags, e.g. "<version>x.y</version>" gives
		// "x.y".
		String pattern = "(.*)(<version>)(.*)(</version>)(.*)";
		Pattern r = Pattern.compile(pattern);

        String allStatusCUCM = "";
        String allStatusAXL = "";
        // One tick value is computed per call and passed to every script run in it; at 1 ms past
        // the epoch it is 10000 plus TICKS_AT_EPOCH.
        String tick = (System.currentTimeMillis() * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH) + "";

        try {

        	// A null list throws here and is caught by the outer handler, so the result is then
        	// "{}" and "{}".
        	for (MongoProvider p : listProv) {
        		boolean is3CUCMVerified = false;
        		// Tries CUCM slots 1 to 3 in order and stops at the first that reports a version;
        		// null slots are skipped without running anything.
        		for (int j=1 ; j<=3 && !is3CUCMVerified; j++) {
					try {
		        		if (p.getArgCUCM(j) != null) {
		                    Process process = runTime.exec(CMD_VALIDATE_PROVIDERS + "" + p.getArgCUCM(j) + " " + tick);
		                    process.waitFor();
		                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

		                    // This is for to be sure that we received a expected string, if not we ignore it.
		                    while ((line = reader.readLine()) != null) {
		                        // Only a line starting with the XML declaration counts as a reply;
		                        // a reply without a version element marks the provider failed, but
		                        // the next slot is still tried and can turn it active.
		                        if (line.startsWith("<?xml version='1.0' encoding='UTF-8'?>")) {
		    						Matcher m = r.matcher(line);
		    						if (m.find()) {
		    							p.setCUCM(j);
		    							p.setVersionCUCM(m.group(3));
										p.setStatusCUCM("active");
		  	                        	is3CUCMVerified=true;
		    						} else {
		    							p.setVersionCUCM(null);
										p.setStatusCUCM("failed");
		    						}
		                        } else {		                       	
		                            logger.error("Error Invalid Response INFO CUCM STATUS: param {} line {}", p.getArgCUCM(j) + " " + tick, line);		                        	
		                        }
		        			}
		        		}
					} catch (Exception e) {
					            // A failure in one slot is logged and the loop moves on to the
					            // next slot instead of giving up on the provider.
					            logger.error("Error loading INFO CUCM STATUS: error = {},  line {}", e.getMessage(), line);
					}
        		}
        		// Adds "CUCM name(n): status", with a comma before every entry but the first, e.g.
        		// "CUCM a(1): active,CUCM b(2): failed".
        		allStatusCUCM = allStatusCUCM + (allStatusCUCM.equals("") ? "" : ",") + 
        				"CUCM " +  p.getName() + "(" +  p.getNumCUCM() + "): " +  p.getStatusCUCM() + "";
				
        		boolean is3AXLVerified = false;
        		for (int j=1 ; j<=3 && !is3AXLVerified; j++) {
	        		try {
						if (p.getArgAXL(j) != null) {
							// When the AXL address in this slot equals the CUCM address and the
							// slot index equals getNumCUCM(), the CUCM outcome is copied without
							// running the script again; the slot counts as verified only if that
							// status is "active", otherwise later slots are still tried.
							if (p.getArgCUCM(j) != null && p.getArgAXL(j).equals(p.getArgCUCM(j)) && (j == p.getNumCUCM())) {
								p.setAXL(p.getNumCUCM());
								p.setVersionAXL(p.getVersionCUCM());
								p.setStatusAXL(p.getStatusCUCM());
	                        	is3AXLVerified="active".equals(p.getStatusCUCM());
							} else {
			                    Process process = runTime.exec(CMD_VALIDATE_PROVIDERS + "" + p.getArgAXL(j) + " " + tick);
			                    process.waitFor();
			                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			                    // This is for to be sure that we received a expected string, if not we ignore it.
			                    while ((line = reader.readLine()) != null) {
			                        if (line.startsWith("<?xml version='1.0' encoding='UTF-8'?>")) {
			    						Matcher m = r.matcher(line);
			    						if (m.find()) {
			  	                        	p.setAXL(j);
			  	                        	p.setVersionAXL(m.group(3));
				    						p.setStatusAXL("active");
			  	                        	is3AXLVerified=true;
			    						} else {
				                        	// A reply with no version element sets the AXL number
				                        	// to 9 together with a null version and "failed".
				                        	p.setAXL(9);
				                        	p.setVersionAXL(null);
				    						p.setStatusAXL("failed");
			    						}
			                        } else {
			                            logger.error("Error Invalid Response INFO AXL STATUS: param {} line {} ", p.getArgAXL(j) + " " + tick, line);
			                        }
			        			}
							}
						}
					} catch (Exception e) {
						        logger.error("Error loading INFO AXL STATUS: error = {},  line {}", e.getMessage(), line);
					}
        		}
        		allStatusAXL = allStatusAXL + (allStatusAXL.equals("") ? "" : ",") + 
        				"AXL " +  p.getName() + "(" +  p.getNumAXL() + "): " +  p.getStatusAXL() + "";
        	}

        } catch (Exception e) {
            logger.error("Error Validating PROVIDERS: error = {},  line {}", e.getMessage(), line);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { }
        }

        // Both summaries are wrapped in braces; with no providers each becomes "{}".
        allStatusCUCM = "{" + allStatusCUCM + "}";
        allStatusAXL = "{" + allStatusAXL + "}";
        String[] array = {allStatusCUCM, allStatusAXL};
        return array;
    }


    /**
     * Builds one MongoProvider per output line starting with "***"; other lines are skipped
     * without logging.
     */
    public static ArrayList<MongoProvider> getProviders() {

        Runtime runTime = Runtime.getRuntime();
        BufferedReader reader = null;
        String line = "";
        ArrayList<MongoProvider> aProv = new ArrayList();
        try {

            Process process = runTime.exec(CMD_PROVIDERS + "  " );
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Only lines starting with "***" carry provider data; others are ignored.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("***")) {
                    try {
                        // After the three-character marker the record is split on "###" and the
                        // first nine fields go to the constructor in order, e.g.
                        // "***a###b###c###d###e###f###g###h###i" gives a to i. Extra fields are
                        // ignored; fewer than nine, including trailing empty fields that split
                        // drops, throw an index error that is logged and skips only that line.
                        String[] lines = line.substring(3).split("###");
                        aProv.add(new MongoProvider(lines[0], lines[1], lines[2], lines[3], lines[4], lines[5], lines[6], lines[7], lines[8]));
                    } catch (Exception e) {
                        logger.error("Error loading MONGO PROVIDERS: error = {},  line {}", e.getMessage(), line);
                    }
                }
            }

        } catch (Exception e) {
            logger.error("Error getting MONGO PROVIDERS: error = {},  line {}", e.getMessage(), line);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { }
        }

        return aProv;
    }

    public static void main( String[] args )
    {

        // Prints the health JSON with "xx" as each identity value.
        JSONObject json = getSystemHealth("xx", "xx", "xx");
        System.out.println( "json " + json.toJSONString() );
    }
}
