/*
 * Joins whichever of the three connection strings are non-null into one comma-separated value,
 * keeping the order 1, 2, 3; e.g. (a, null, c) gives "a,c".
 */
package com.midator.platform.services.common.util;

public final class JtapiUtil {
	
	public static String getJtapiConnectionToUse(String jtapi_1, String jtapi_2, String jtapi_3) {
		String jtapiConnection = null;		
		
		if (jtapi_1 != null && jtapi_2 == null && jtapi_3 == null) {
			jtapiConnection = jtapi_1;
		} else if (jtapi_1 == null && jtapi_2 == null && jtapi_3 != null) {
			jtapiConnection = jtapi_3;
		} else if (jtapi_1 == null && jtapi_2 != null && jtapi_3 == null) {
			jtapiConnection = jtapi_2;
		} else if (jtapi_1 != null && jtapi_2 != null && jtapi_3 == null) {
			jtapiConnection = jtapi_1 + "," + jtapi_2;
		} else if (jtapi_1 != null && jtapi_2 != null && jtapi_3 != null) {
			jtapiConnection = jtapi_1 + "," + jtapi_2 + "," + jtapi_3;
		} else if (jtapi_1 == null && jtapi_2 != null && jtapi_3 != null) {
			jtapiConnection = jtapi_2 + "," + jtapi_3;
		}  else if (jtapi_1 != null && jtapi_2 == null && jtapi_3 != null) {
			jtapiConnection = jtapi_1 + "," + jtapi_3;		
		}
		
		// With all three null no branch matches and null is returned.
		return jtapiConnection;
	}

}
