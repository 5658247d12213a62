/*
 * Marker classes for Jackson views; each subclass view also includes fields tagged with its parent
 * views.
 */
package com.midator.platform.services.telephony.model;

public class ProviderViews {
	
	public static class PublicProviderDescriptorView {
		
	}
	
	public static class PublicProviderView extends PublicProviderDescriptorView {

	}
	
	public static class PrivateProviderView extends PublicProviderView {
		
	}
}
