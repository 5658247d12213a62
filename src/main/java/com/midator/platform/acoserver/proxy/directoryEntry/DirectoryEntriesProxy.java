/*
 * Loads directory entries (people and their phone numbers) from five kinds of source: a CSV file
 * fetched from the aCO server, a paged UDS XML service, an LDAP directory read in pages, an SQL
 * database over JDBC, and a synthetic test generator. Each loader builds one new DirectoryEntry
 * per record, copies the text fields across, and stamps the entry with the provider id and a
 * source type string. The LDAP and SQL loaders read the source's field mapping through
 * getMappings, which turns internal field names into attribute or column names. Most failures are
 * logged rather than thrown, and the caller gets back the entries gathered up to that point.
 */
package com.midator.platform.acoserver.proxy.directoryEntry;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.csvreader.CsvReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as a Spring bean whose configuration values and collaborators are injected, so the
 * loaders only work on a container-managed instance.
 */
@Component("directoryEntriesProxy")
public class DirectoryEntriesProxy {

	private final Logger logger = LoggerFactory.getLogger(DirectoryEntriesProxy.class);

	private static final Pattern PATTERN_LITERAL_PATTERN = Pattern.compile("ldap:\\/\\/(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):{0,1}([0-9]+){0,1}\\/{0,1}([A-Za-z0-9=,\\*\\-_ ]*){0,1}");

	/**
	 * Base URL of the aCO server; the CSV loader appends "/api/getDirectoryCSV/" and the file name
	 * to it.
	 */
	@Value("${aco.server.url}")
	private String acoServerUrl;

	/**
	 * Number of UDS users asked for per request; the UDS loop also advances its start offset by
	 * this amount.
	 */
	@Value("${aco.directory.uds.page}")
	private int PAGESIZE;

	/**
	 * Supplies the CSV file as a reader and each UDS page as an already parsed XML document.
	 */
	@Autowired
	private HttpClientConnector httpClientConnector;

	/**
	 * Decrypts the stored LDAP and SQL passwords just before they are handed to the server.
	 */
	@Autowired
	private EncryptionProxy encryptionProxy;

	/**
	 * Column indexes in JDBC start at 1. The name match is exact and case-sensitive, and a null
	 * name (an unmapped field) matches no column, so that field is left unset.
	 */
	private static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
		// Metadata is scanned once per call, so a row with eight mapped fields walks the column
		// list eight times.
		ResultSetMetaData rsmd = rs.getMetaData();
		int columns = rsmd.getColumnCount();
		for (int x = 1; x <= columns; x++) {
			if (columnName != null && columnName.equals(rsmd.getColumnName(x))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads the named CSV with the caller's token and turns each record into a "CSV" entry
	 * whose fields are looked up by header name. A failure while opening or reading the file ends
	 * the loop and is logged with the counts reached, and the entries read so far are returned.
	 */
	public Collection<DirectoryEntry> getDirectoryEntriesFromCsv(String csvFileName, String token, Long realProviderId) {
		logger.debug("Getting CSV entries");
		Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();
		BufferedReader csvResponse = null;
		Long TotalItems = 0L;
		Long ReadItems = 0L;
		try {
			String api_base = acoServerUrl + "/api/getDirectoryCSV/";
			logger.debug("Sending request to aCO Server: " + api_base + csvFileName + "/false");
			csvResponse = httpClientConnector.getFile(api_base + csvFileName + "/false", token);

			CsvReader csvReader = new CsvReader(csvResponse);
			// The headers must be read before the first readRecord so that get("department") and
			// the other lookups resolve by column name instead of treating the header row as data.
			csvReader.readHeaders();
			DirectoryEntry directoryEntry = null;
			logger.debug("Setting csv entries into local db");
			// TotalItems counts every record seen and ReadItems only those added, so their
			// difference is the number of records that failed.
			while (csvReader.readRecord()) {
				Long previousTotalItems = TotalItems;
				TotalItems = TotalItems + 1;
				try {
					directoryEntry = new DirectoryEntry();

					directoryEntry.setDepartment(csvReader.get("department"));
					directoryEntry.setEmail(csvReader.get("mailid"));
					directoryEntry.setFirstName(csvReader.get("firstname"));
					directoryEntry.setHomeNumber(csvReader.get("homephone"));
					directoryEntry.setLastName(csvReader.get("lastname"));
					directoryEntry.setManager(csvReader.get("manager"));
					directoryEntry.setMobileNumber(csvReader.get("mobile"));
					directoryEntry.setPartition(csvReader.get("partitionname"));
					directoryEntry.setTelephoneNumber(csvReader.get("telephonenumber"));
					// The view field is given the same raw number as the telephone number; no
					// formatting is applied here.
					directoryEntry.setTelephoneNumber_view(csvReader.get("telephonenumber"));
					directoryEntry.setTitle(csvReader.get("title"));
					directoryEntry.setProviderId(realProviderId);
					directoryEntry.setType("CSV");

					directoryEntries.add(directoryEntry);
					Long previousReadItems = ReadItems;
					ReadItems = ReadItems + 1;
				}
				catch(Exception e) {
					// TotalItems is already incremented, so the logged item number is 1-based. The
					// record is skipped and the loop goes on.
					logger.error(" [ACO directory entry csv, filename = {}, itemnumber={}, error = {} ] ",
							new Object[] { csvFileName, TotalItems, e.getMessage() });
				}
			}
		}
		catch (Exception e) {
			logger.error(" There was an error retrieving DirectoryEntries Csv from ACO Server, file name = {}, TotalItems = {}, ReadItems = {} : " + e.getMessage(), new Object[] { csvFileName, TotalItems, ReadItems });
		}
		return directoryEntries;
	}

	/**
	 * Pages through a UDS users document and turns each /users/user element into a "UDS" entry.
	 * The url must already hold a query string, since "&start=" is appended. With PAGESIZE 100 the
	 * requests use start=0, then start=100, start=200 and so on, stopping after the first page
	 * that has no users. A failed request leaves the loop through the outer catch and keeps the
	 * earlier pages.
	 */
	public Collection<DirectoryEntry> getDirectoryEntriesFromUDS(String url, Long realProviderId) {
		logger.debug("Getting UDS entries");
		Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();
		int TotalItems = 0;
		Long ReadItems = 0l;
		try {
			BufferedReader csvResponse = null;
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			// The users expression is absolute from the document root, while the field expressions
			// below are relative and are evaluated against one user node at a time.
			XPathExpression usersXPathExpression = xPath.compile("/users/user");

			XPathExpression eDepartmentXPathExpression = xPath.compile("department");
			XPathExpression eMailidXPathExpression = xPath.compile("email");
			XPathExpression eFirstnameXPathExpression = xPath.compile("firstName");
			XPathExpression eHomephoneXPathExpression = xPath.compile("homeNumber");
			XPathExpression eLastnameXPathExpression = xPath.compile("lastName");
			XPathExpression eManagerXPathExpression = xPath.compile("manager");
			XPathExpression eMobileXPathExpression = xPath.compile("mobileNumber");
			XPathExpression eTelephonenumberXPathExpression = xPath.compile("phoneNumber");
			XPathExpression eTitleXPathExpression = xPath.compile("title");

			logger.debug("Sending request to aCO Server: " + url);

			NodeList rowNodeList = null;

			int offset = 0;
			do {
				String api_base = url + "&start=" + offset + "&max=" + PAGESIZE;
				Document udsResponse = httpClientConnector.udsGet(api_base);
				rowNodeList = (NodeList) usersXPathExpression.evaluate(udsResponse, XPathConstants.NODESET);
				Node rowNode = null;
				DirectoryEntry directoryEntry = null;
				// Holds only the size of the current page, not a running total, so the final error
				// log reports the size of the last page read.
				TotalItems = rowNodeList.getLength();
				for (int i = 0; i < TotalItems; i++) {
					try {
						rowNode = rowNodeList.item(i);
						// The node is detached from its document before its fields are read; the
						// relative expressions such as "email" still resolve against its own
						// children.
						rowNode.getParentNode().removeChild(rowNode);
						directoryEntry = new DirectoryEntry();
						
						// Evaluating to a string gives an empty string, not null, when the child
						// element is absent, so every field of a UDS entry is set.
						directoryEntry.setDepartment(eDepartmentXPathExpression.evaluate(rowNode));
						directoryEntry.setEmail(eMailidXPathExpression.evaluate(rowNode));
						directoryEntry.setFirstName(eFirstnameXPathExpression.evaluate(rowNode));
						directoryEntry.setHomeNumber(eHomephoneXPathExpression.evaluate(rowNode));
						directoryEntry.setLastName(eLastnameXPathExpression.evaluate(rowNode));
						directoryEntry.setManager(eManagerXPathExpression.evaluate(rowNode));
						directoryEntry.setMobileNumber(eMobileXPathExpression.evaluate(rowNode));
						directoryEntry.setTelephoneNumber(eTelephonenumberXPathExpression.evaluate(rowNode));
						directoryEntry.setTelephoneNumber_view(eTelephonenumberXPathExpression.evaluate(rowNode));
						directoryEntry.setTitle(eTitleXPathExpression.evaluate(rowNode));
						directoryEntry.setProviderId(realProviderId);
						directoryEntry.setType("UDS");
						
						directoryEntries.add(directoryEntry);
						Long previousReadItems = ReadItems;
						ReadItems = ReadItems + 1;
					}
					catch (Exception e) {
						// Here the item number is the 0-based index within the current page; the
						// user is skipped and the page continues.
						logger.error(" [ACO directory entry UDS, url = {}, itemnumber={}, error = {} ] ",
								new Object[] {url, i, e.getMessage() });
					}
				}
				// The offset grows by one page per request, whatever number of users the page
				// actually held.
				offset = offset + PAGESIZE;
			}
			while (rowNodeList != null && rowNodeList.getLength() > 0);
		}
		catch (Exception e) {
			logger.error(" There was an error retrieving DirectoryEntries UDS from ACO Server, url={}, TotalItems={}, ReadItems={} " + e.getMessage(), new Object[] { url, TotalItems, ReadItems });
		}
		return directoryEntries;
	}

	/**
	 * Builds size synthetic "UDS" entries in which every text field is the entry's index; size 3
	 * gives entries whose fields are all "0", all "1" and all "2". A size of zero or less gives an
	 * empty collection.
	 */
	public Collection<DirectoryEntry> getTestDirectoryEntries(int size, Long providerId) {
		Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();
		for (int i = 0; i < size; i++) {
			DirectoryEntry directoryEntry = new DirectoryEntry();
			directoryEntry.setDepartment(new Integer(i).toString());
			directoryEntry.setEmail(new Integer(i).toString());
			directoryEntry.setFirstName(new Integer(i).toString());
			directoryEntry.setHomeNumber(new Integer(i).toString());
			directoryEntry.setLastName(new Integer(i).toString());
			directoryEntry.setManager(new Integer(i).toString());
			directoryEntry.setMobileNumber(new Integer(i).toString());
			directoryEntry.setTelephoneNumber(new Integer(i).toString());
			directoryEntry.setTelephoneNumber_view(new Integer(i).toString());
			directoryEntry.setTitle(new Integer(i).toString());
			directoryEntry.setProviderId(providerId);
			directoryEntry.setType("UDS");
			directoryEntries.add(directoryEntry);
		}
		return directoryEntries;
	}

	/**
	 * Reads an LDAP directory in pages of 500 through a paged-results control, calling searchLdap
	 * once per page with the same collection, until the server sends no more cookie. Errors are
	 * logged with the server, port, base DN and the IP that the base DN's domain resolves to, and
	 * the context is closed in finally.
	 */
	public Collection<DirectoryEntry> getDirectoryEntriesFromLdap(DirectorySource directorySource, Long realProviderId) {
		Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();
		Hashtable<String, String> environment = new Hashtable<String, String>();
		NamingEnumeration answer = null;

        HashMap<String, String> mappings = getMappings(directorySource, "DirectorySourceLDAPFieldMapping");
		
		String ldaprotocol = directorySource.getLdapprotocol();
		String ldapserver = directorySource.getLdapserver();
		String ldapport = directorySource.getLdapport();
		String ldapbase = directorySource.getLdapbasedn();
		String ldapbaseDC = directorySource.getLdapbasedn();
		String ldapSearchFilter = directorySource.getSearchFilter();
		String ldapusername = directorySource.getUsername();
		String ldappassword = directorySource.getPassword();
		
		// The phone filter uses the attribute mapped to telephonenumber; a mapping
		// "telephonenumber=tel" gives "(tel=*)", so only records having that attribute are
		// returned.
		String telephoneFilter = "(" + mappings.get("telephonenumber") + "=*)";
		String firstnameFilter = "(" + mappings.get("firstname") + "=*)";

		// The configured filter is ANDed with the phone filter. For example, "(objectClass=user)"
		// becomes "(&(objectClass=user)(tel=*))". An unparenthesised filter is wrapped in
		// parentheses first, and an empty one is replaced by the phone filter.
		if (ldapSearchFilter.startsWith("(") && ldapSearchFilter.endsWith(")")) {
			ldapSearchFilter = "(&" + ldapSearchFilter + telephoneFilter + ")";
        } else {
			ldapSearchFilter = ldapSearchFilter.isEmpty() ? telephoneFilter : "(&(" + ldapSearchFilter + ")" + telephoneFilter + ")";
        }

		
		logger.debug("Setting LDAP environment");
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// The URL carries only server and port; the base DN is passed to each search instead, and
		// the protocol only switches the SSL settings below.
		environment.put(Context.PROVIDER_URL, "ldap://" + ldapserver + ":" + ldapport);
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, ldapusername);
		environment.put(Context.SECURITY_CREDENTIALS, encryptionProxy.decrypt(ldappassword));
        // Referrals returned by the server are followed automatically.
        environment.put(Context.REFERRAL, "follow")
        ;       
        // A protocol of "ldaps" in any letter case turns on SSL through the named socket factory
        // class; null or any other value keeps a plain connection.
        if (ldaprotocol!=null && ldaprotocol.equalsIgnoreCase("ldaps")) {
        	environment.put(Context.SECURITY_PROTOCOL, "ssl");
        	environment.put("java.naming.ldap.factory.socket", "com.midator.platform.acoserver.proxy.directoryEntry.MySSLSocketFactory");
        }	
        LdapContext ctx = null;
        
		try {
			int pageSize = 500;
			int total = 0;
			byte[] cookie  = null;
			logger.debug("Connecting to LDAP: " + directorySource.getConnectionString());
			logger.debug("The filter applied is: " + ldapSearchFilter);
			
			ctx = new InitialLdapContext(environment, null);
		    // The first request has no cookie and is marked non-critical; every later request at
		    // the end of the loop carries the server's cookie and is marked critical.
		    ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, false)});
			
			do {
				logger.debug("Trying to get the directory...");
				// searchLdap appends to and returns the collection it is given, so entries gather
				// across pages and duplicates are checked against all earlier pages.
				directoryEntries = searchLdap(ctx, ldapbaseDC, ldapSearchFilter, realProviderId, directorySource, directoryEntries);

				Control[] controls = ctx.getResponseControls();
				if (controls != null) {
					for (int i = 0; i < controls.length; i++) {
						if (controls[i] instanceof PagedResultsResponseControl) {
							PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
							// A result size of 0 means the server did not report a total estimate.
							total = prrc.getResultSize();
							if (total != 0) {
								logger.debug("***************** END-OF-PAGE (total : " + total + ") *****************\n");
							} else {
								logger.debug("***************** END-OF-PAGE (total: unknown) ***************\n");
							}
							// The server returns a null cookie once it has no more entries, which
							// is what ends the do-while loop.
							cookie = prrc.getCookie();
						}
					}
				} else {
					logger.debug("No controls were sent from the server");
				}

				ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, cookie, Control.CRITICAL)});

			} while (cookie != null);		    	

		} catch (AuthenticationNotSupportedException ex) {
			logger.error(" The authentication is not supported by the server: " + ex);
		} catch (AuthenticationException ex) {
			logger.error(" incorrect password or username: " + ex);
		} catch (PartialResultException ex) {
			// For example, a base of "OU=Users,DC=Corp,DC=Example" gives domain "corp.example",
			// which is resolved only to add an IP to the log line.
			String domain = getDomainFromBase(ldapbaseDC);
			String ip = getIPAddressFromDomain(domain);
			logger.error(" error when trying to get result: " + ex + " > ldapserver:" + ldapserver + ",ldapport:" + ldapport + ",ldapbase:" + ldapbase + ", ip for basedn " + domain + ": " +ip);
		} catch (NamingException ex) {
			String domain = getDomainFromBase(ldapbaseDC);
			String ip = getIPAddressFromDomain(domain);
			logger.error(" error when trying to create the context: " + ex + " > ldapserver:" + ldapserver + ",ldapport:" + ldapport + ",ldapbase:" + ldapbase + ", ip for basedn " + domain + ": " +ip);
		} catch (IOException e) {
			logger.error("ERROR:" + e);
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				logger.error(" Can't close LDAP context");
			}
		}
		logger.info("Ldap entries " + ldapbaseDC  + " :" + (directoryEntries != null ? directoryEntries.size(): 0));
		return directoryEntries;
	}

	/**
	 * Runs one subtree search and maps the first value of each mapped attribute into a new "LDAP"
	 * entry, adding it only if no equal entry is present yet. A search going past the count limit
	 * of 1000 makes the enumeration throw a NamingException to the caller, along with any other
	 * naming error.
	 */
	public Collection<DirectoryEntry> searchLdap(DirContext ctx, String ldapSearchBase, String searchFilter, Long realProviderId, DirectorySource directorySource, Collection<DirectoryEntry> directoryEntries) throws NamingException {
        HashMap<String, String> mappings = getMappings(directorySource, "DirectorySourceLDAPFieldMapping");
        for (String field : new String[] {"firstname", "lastname", "title", "mailid", "department", "homephone", "mobile", "telephonenumber"})
            mappings.putIfAbsent(field, ""); // an unmapped field matches no attribute

        SearchControls searchControls = new SearchControls();
	    searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	    searchControls.setCountLimit(1000);
	    // A time limit of 0 means the search waits without limit.
	    searchControls.setTimeLimit(0);
	    searchControls.setDerefLinkFlag(true);
	    NamingEnumeration<SearchResult> results = ctx.search(ldapSearchBase, searchFilter, searchControls);
		int count = 0;
	    while (results.hasMore()) {
			++count;
			DirectoryEntry directoryEntry = new DirectoryEntry();

	        SearchResult sr = results.nextElement();
	        Attributes attrs = sr.getAttributes();
			
			// get() returns only the first value, so for a multi-valued attribute the others are
			// dropped.
			if (attrs.get(mappings.get("firstname")) != null)
				directoryEntry.setFirstName(attrs.get(mappings.get("firstname")).get().toString());
			if (attrs.get(mappings.get("lastname")) != null)
				directoryEntry.setLastName(attrs.get(mappings.get("lastname")).get().toString());
			if (attrs.get(mappings.get("title")) != null)
				directoryEntry.setTitle(attrs.get(mappings.get("title")).get().toString());
			if (attrs.get(mappings.get("mailid")) != null)
				directoryEntry.setEmail(attrs.get(mappings.get("mailid")).get().toString());
			if (attrs.get(mappings.get("department")) != null)
				directoryEntry.setDepartment(attrs.get(mappings.get("department")).get().toString());
			if (attrs.get(mappings.get("homephone")) != null)
				directoryEntry.setHomeNumber(attrs.get(mappings.get("homephone")).get().toString());
			if (attrs.get(mappings.get("mobile")) != null)
				directoryEntry.setMobileNumber(attrs.get(mappings.get("mobile")).get().toString());
			if (attrs.get(mappings.get("telephonenumber")) != null) {
				directoryEntry.setTelephoneNumber(attrs.get(mappings.get("telephonenumber")).get().toString());
				directoryEntry.setTelephoneNumber_view(attrs.get(mappings.get("telephonenumber")).get().toString());
			}
				
			directoryEntry.setType("LDAP");

			// The type is set before the duplicate check and the provider id only after it, on
			// entries that are actually added.
			if (!alreadyIn(directoryEntry,directoryEntries)) {
				directoryEntry.setProviderId(realProviderId);
				directoryEntries.add(directoryEntry);
			}
				
	    } 

	    return directoryEntries;		
	}

	/**
	 * Linear scan using DirectoryEntry.equals, so adding n entries costs about n²/2 comparisons in
	 * all.
	 */
	private boolean alreadyIn(DirectoryEntry directoryEntry, Collection<DirectoryEntry> directoryEntries) {
		for (DirectoryEntry de : directoryEntries) {
			if (de.equals(directoryEntry))
				return true;
		}
		return false;
	}

	/**
	 * Parses a comma-separated list of name=value pairs into a map.
	 * "firstname=givenName,telephonenumber" maps firstname to givenName and telephonenumber to
	 * itself. Text after a second "=" is dropped, no spaces are trimmed, and a later pair with the
	 * same name replaces an earlier one.
	 */
	private HashMap<String,String> getMappings(DirectorySource directorySource, String type) {
        String[] fieldMappings = directorySource.getFieldMapping().split(",");
		HashMap<String, String> mappings = new HashMap<String,String>();
		for (String mapping : fieldMappings) {
			String[] m = mapping.split("=");
			String value = null;
			if (m.length <= 1) {
				value = m[0];
			}
			else {
				value = m[1];
			}
			mappings.put(m[0], value);
        }
		return mappings;
	}

    /**
     * Joins the lowercased values of the components that begin with "dc=" using dots, and returns
     * an empty string when there are none. A component preceded by a space, such as " dc=x", does
     * not start with "dc=" and is ignored.
     */
    public static String getDomainFromBase(String ldapbaseDC) {
        String domain = "";
        String[] dc = ldapbaseDC.split(",");
        for (String x:dc ) {
            String xx = x.toLowerCase();
            if (xx.startsWith("dc=")) {
                xx = xx.replace("dc=","");
                domain = domain + (domain.equals("")?xx:("." + xx));
            }
        }    
        return domain;
    }

    /**
     * An unresolvable name gives the marker "UNKNOWHOST" and any other error gives "ERROR " and
     * the message. An empty domain resolves to the loopback address.
     */
    public static String getIPAddressFromDomain(String domain) {
        try {
            InetAddress ipaddress = InetAddress.getByName(domain);
            return ipaddress.getHostAddress();
        } catch (UnknownHostException e) {
            return "UNKNOWHOST";
        } catch (Exception e){
            return "ERROR "+ e.getMessage();
        }
    }
		
	/**
	 * Loads the JDBC driver for the server type, connects with the decrypted password, runs the
	 * source's search filter as the whole SQL query, and maps the mapped columns of each row into
	 * an entry typed with serverType exactly as given, for example "mssql". A row that fails is
	 * logged and skipped, and the statement and connection are closed in finally.
	 */
	public Collection<DirectoryEntry> getDirectoryEntriesFromSql(DirectorySource directorySource, Long realProviderId, String serverType) {
		Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();

		logger.debug("Getting entries from sql");
		// Driver should be in the Server's path

		try {
			// Any type other than MYSQL or MSSQL loads no driver here and later gets an empty
			// connection string, so the connection attempt fails into the outer catch.
			if ("MYSQL".equalsIgnoreCase(serverType)) {
				Class.forName("com.mysql.jdbc.Driver");
				logger.debug("Type is MySQL");
			} else if ("MSSQL".equalsIgnoreCase(serverType)) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				logger.debug("Type is MsSQL");
			}
		} catch (ClassNotFoundException e) {
			logger.error(" The driver for connecting is not found, check MsSQL and MySQL JDBC Driver" + e.getMessage());
			return directoryEntries;
		}
		Connection connection = null;
		Statement statement = null;

		// This call sits outside the try below, so a malformed connection string throws out of
		// this method instead of being logged.
		String connectionString = getSQLConnectionStringToUse(directorySource, serverType);
		int TotalItems = 0;
		Long ReadItems = 0L;
		try {

			String username = directorySource.getUsername();
			String password = encryptionProxy.decrypt(directorySource.getPassword());

            logger.debug("Trying to connect to external directory source: " + connectionString);
			// Creates a connection to the sql server
			connection = DriverManager.getConnection(connectionString, username, password);
			if (connection != null) {
				statement = connection.createStatement();

				String FILTER = directorySource.getSearchFilter();
				// The filter is sent unchanged as the complete query text.
				ResultSet resultSet = statement.executeQuery(FILTER);

				DirectoryEntry directoryEntry = null;

				// A field that is not mapped comes back as null, which hasColumn never matches, so
				// that field stays unset on every entry.
				HashMap<String, String> mappings = getMappings(directorySource, "DirectorySourceFieldMapping");

				logger.debug("Setting Directory Sources");

				while (resultSet.next()) {
					directoryEntry = new DirectoryEntry();
					// Incremented before the try, so the logged item number is the 1-based row
					// number.
					TotalItems++;
					try {
						if (hasColumn(resultSet, mappings.get("firstname")))
							directoryEntry.setFirstName(resultSet.getString(mappings.get("firstname")));

						if (hasColumn(resultSet, mappings.get("lastname")))
							directoryEntry.setLastName(resultSet.getString(mappings.get("lastname")));

						if (hasColumn(resultSet, mappings.get("title")))
							directoryEntry.setTitle(resultSet.getString(mappings.get("title")));
						
						if (hasColumn(resultSet, mappings.get("mailid")))
							directoryEntry.setEmail(resultSet.getString(mappings.get("mailid")));

						if (hasColumn(resultSet, mappings.get("department")))
							directoryEntry.setDepartment(resultSet.getString(mappings.get("department")));

						if (hasColumn(resultSet, mappings.get("homephone")))
							directoryEntry.setHomeNumber(resultSet.getString(mappings.get("homephone")));

						if (hasColumn(resultSet, mappings.get("mobile")))
							directoryEntry.setMobileNumber(resultSet.getString(mappings.get("mobile")));

						if (hasColumn(resultSet, mappings.get("telephonenumber"))) {
							directoryEntry.setTelephoneNumber(resultSet.getString(mappings.get("telephonenumber")));
							directoryEntry.setTelephoneNumber_view(resultSet.getString(mappings.get("telephonenumber")));
						}
	
						directoryEntry.setProviderId(realProviderId);
						directoryEntry.setType(serverType);
						
						directoryEntries.add(directoryEntry);
						Long previousReadItems = ReadItems;
						ReadItems = ReadItems + 1;
					}
					catch (Exception e) {
						logger.error(" [ACO directory entry SQL, connectionString = {}, itemnumber={}, error = {} ] ", new Object[] {connectionString, TotalItems, e.getMessage() });
					}
				}
			} else {
				logger.error("Failed to make connection to sql {}", connectionString);
			}

		} catch (Exception e) {
			logger.error(" There was an error retrieving DirectoryEntries SQL from ACO Server, connectionString={}, TotalItems={}, ReadItems={} " + e.getMessage(), new Object[] { connectionString, TotalItems, ReadItems });
		} finally {
			try {
				// Closing the statement also closes its result set under JDBC rules; the statement
				// is closed before the connection.
				if (statement!=null && !statement.isClosed()) {
					statement.close();
				}
			} catch (SQLException e) {
				logger.error(" Failed to close connection to sql");
			}

			try {
				if (connection!=null && !connection.isClosed()) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error(" Failed to close connection to sql");
			}
		}
		return directoryEntries;
	}

	private String getSQLConnectionStringToUse(DirectorySource directorySource, String serverType) {
		String[] directorySourceConnectionString = directorySource.getConnectionString().split(";");
		String server = directorySourceConnectionString[0].split("=")[1];
		String port = directorySourceConnectionString[1].split("=")[1];
		String databaseName = directorySourceConnectionString[2].split("=")[1];

		String connectionString = "";

		if ("MYSQL".equalsIgnoreCase(serverType)) {
			connectionString = "jdbc:mysql://" + server + ":" + port + "/" + databaseName;
		} else if ("MSSQL".equalsIgnoreCase(serverType)) {
			// A comma in the MSSQL server part separates the port. For example, "host,1433" gives
			// server "host" and port "1433", which takes the place of the configured port.
			if (server.contains(",")) {
				port = server.substring(server.indexOf(",") + 1);
				server = server.substring(0, server.indexOf(","));
			}

			connectionString = "jdbc:sqlserver://" + server + ":" + port + ";databaseName=" + databaseName;
		}
		return connectionString;
	}
}
