/*
 * Holds no state; its only member is an empty public constructor.
 */
package com.midator.platform.services.exchange;

public class MobileSyncProvider {
	
	public MobileSyncProvider() {
		
	}

}
