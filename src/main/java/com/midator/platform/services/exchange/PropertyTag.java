package com.midator.platform.services.exchange;

/**
 * An extended MAPI property given by its 32-bit tag: property id in the high 16 bits, MAPI type
 * in the low 16 bits.
 */
public class PropertyTag extends PropertyPath {

	private final int tag;

	/**
	 * The tag is kept whole. For example, tag 0x12340003 holds id 0x1234 and type 0x0003.
	 */
	public PropertyTag(int tag) {
		this.tag = tag;
	}
}
