package com.midator.platform.services.exchange.enums;

/**
 * Presents the different message disposition settings for uploading MIME
 * content.
 *
 */
public enum MessageDisposition {
	/**
	 * Upload but do not send the MIME content. The message will be uploaded in
	 * the folder indicated in the ParentFolderId parameter. If no such folder
	 * is specified, the message will be uploaded in the Drafts folder.
	 */
	SAVE_ONLY,
	/**
	 * Send the MIME content without saving a copy. The message will be sent
	 * using the From header field as the sender.
	 */
	SEND_ONLY,
	/**
	 * Send the MIME content and save a copy. The message will be sent using the
	 * From header field as the sender and resulting message will be saved in
	 * the folder indicated in the ParentFolderId parameter. If no such folder
	 * is specified, the message will be saved in the SentItems folder.
	 */
	SEND_AND_SAVE_COPY;
}
