// Stand-in for the call manager's telephony API: an object the application attaches and reads back.
package com.cisco.jtapi.extensions;

public interface CiscoObjectContainer {
	Object getObject();
	void setObject(Object object);
}
