/*
 * Holds three candidate host strings each for a CUCM and an AXL endpoint, plus credentials,
 * version strings and status strings. setCUCM and setAXL copy one of the three candidates into the
 * current value and record which index was chosen. getArgCUCM and getArgAXL build a URL string
 * from a candidate and the credentials without changing any state. The constructor sets only the
 * candidates and credentials, so getCUCM and getAXL return null, and the index getters return 0,
 * until a setter is called.
 */
package com.midator.platform.services.common.util;

public class MongoProvider {
	private String name;
	/**
	 * cucm is the currently selected host; cucm1 to cucm3 are the candidates passed to the
	 * constructor.
	 */
	private String cucm, cucm1, cucm2, cucm3;
	private int numCUCM;
	private String axl, axl1, axl2, axl3;
	private int numAXL;
	private String versionCUCM;
	private String versionAXL;
	private String user,pwd;
	/**
	 * Both statuses start as "failed" and change only through their setters.
	 */
	private String statusCUCM="failed";
	private String statusAXL="failed";
	
	public MongoProvider(String name, String cucm1, String cucm2,
			String cucm3, String axl1, String axl2, String axl3,
			String user, String pwd) {
		super();
		this.name = name;
		this.cucm1 = cucm1;
		this.cucm2 = cucm2;
		this.cucm3 = cucm3;
		this.axl1 = axl1;
		this.axl2 = axl2;
		this.axl3 = axl3;
		this.user = user;
		this.pwd = pwd;
    }
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCUCM() {
		return cucm;
	}
	
	/**
	 * An index outside 1 to 3 sets cucm to null, but numCUCM still records that index. For
	 * example, setCUCM(2) gives getCUCM() == cucm2 and getNumCUCM() == 2, while setCUCM(5) gives
	 * null and 5.
	 */
	public void setCUCM(int n) {
		this.numCUCM = n;
		switch (n) {
		case 1:
			cucm = cucm1;
			break;
		case 2:
			cucm = cucm2;
			break;
		case 3:
			cucm = cucm3;
			break;
		default:
			cucm = null;
		}
	}
	
	public String getArgCUCM(int n) {
		switch (n) {
		case 1:
		     return (cucm1!=null && !cucm1.equals("undefined") && !cucm1.equals("")) ? " https://"+user+":"+pwd+"@"+cucm1+":8443/axl/ " : null;
		case 2:
			 return (cucm2!=null && !cucm2.equals("undefined") && !cucm2.equals("")) ? " https://"+user+":"+pwd+"@"+cucm2+":8443/axl/ " : null;
		case 3:
			 return (cucm3!=null && !cucm3.equals("undefined") && !cucm3.equals("")) ? " https://"+user+":"+pwd+"@"+cucm3+":8443/axl/ " : null;
		}
		return null;
	}

	public String getAXL() {
		return axl;
	}
	
	public void setAXL(int n) {
		this.numAXL = n;
		switch (n) {
		case 1:
			axl = axl1;
			break;
		case 2:
			axl = axl2;
			break;
		case 3:
			axl = axl3;
			break;
		default:
			axl = null;
		}
	}
	
	/**
	 * Builds the string from the axl candidates with the same port, the same path and the same
	 * null, empty and "undefined" rules as getArgCUCM.
	 */
	public String getArgAXL(int n) {
		switch (n) {
		case 1:
		     return (axl1!=null && !axl1.equals("undefined") && !axl1.equals("")) ? " https://"+user+":"+pwd+"@"+axl1+":8443/axl/ " : null;
		case 2:
			 return (axl2!=null && !axl2.equals("undefined") && !axl2.equals("")) ? " https://"+user+":"+pwd+"@"+axl2+":8443/axl/ " : null;
		case 3:
			 return (axl3!=null && !axl3.equals("undefined") && !axl3.equals("")) ? " https://"+user+":"+pwd+"@"+axl3+":8443/axl/ " : null;
		}
		return null;
	}




	public String getVersionCUCM() {
		return versionCUCM;
	}




	public void setVersionCUCM(String versionCUCM) {
		this.versionCUCM = versionCUCM;
	}




	public String getVersionAXL() {
		return versionAXL;
	}




	public void setVersionAXL(String versionAXL) {
		this.versionAXL = versionAXL;
	}




	public String getUser() {
		return user;
	}




	public void setUser(String user) {
		this.user = user;
	}




	public String getPwd() {
		return pwd;
	}




	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStatusCUCM() {
		return statusCUCM;
	}



	public void setStatusCUCM(String statusCUCM) {
		this.statusCUCM = statusCUCM;
	}
	
	public String getStatusAXL() {
		return statusAXL;
	}



	public void setStatusAXL(String statusAXL) {
		this.statusAXL = statusAXL;
	}



	



	public int getNumCUCM() {
		return numCUCM;
	}



	public int getNumAXL() {
		return numAXL;
	}



	
}
