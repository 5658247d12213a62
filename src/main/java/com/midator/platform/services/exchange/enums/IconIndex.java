package com.midator.platform.services.exchange.enums;

/**
 * Specifies the icon to display for a calendar event or recurring series.
 *
 */
public enum IconIndex {
	/**
	 * Default text-message icon.
	 */
	DEFAULT,
	/**
	 * Delivery errors or non-deliveries.
	 */
	POST_ITEM,
	/**
	 * A read e-mail message.
	 */
	MAIL_READ,
	/**
	 * An unread e-mail message.
	 */
	MAIL_UNREAD,
	/**
	 * An e-mail message that has been replied to.
	 */
	MAIL_REPLIED,
	/**
	 * An e-mail message that has been forwarded.
	 */
	MAIL_FORWARDED,
	/**
	 * An encrypted e-mail message.
	 */
	MAIL_ENCRYPTED,
	/**
	 * An S/MIME signed e-mail message.
	 */
	MAIL_SMIME_SIGNED,
	/**
	 * An encrypted e-mail message that has been replied to.
	 */
	MAIL_ENCRYPTED_REPLIED,
	/**
	 * An S/MIME signed e-mail message that has been replied to.
	 */
	MAIL_SMIME_SIGNED_REPLIED,
	/**
	 * An encrypted e-mail message that has been forwarded.
	 */
	MAIL_ENCRYPTED_FORWARDED,
	/**
	 * An S/MIME signed e-mail message that has been forwarded.
	 */
	MAIL_SMIME_SIGNED_FORWARDED,
	/**
	 * A read encrypted e-mail message.
	 */
	MAIL_ENCRYPTED_READ,
	/**
	 * A read S/MIME signed e-mail message.
	 */
	MAIL_SMIME_SIGNED_READ,
	/**
	 * An Information Rights Management (IRM) restricted message.
	 */
	MAIL_IRM,
	/**
	 * An IRM restricted message that has been forwarded.
	 */
	MAIL_IRM_FORWARDED,
	/**
	 * An IRM restricted message that has been replied to.
	 */
	MAIL_IRM_REPLIED,
	/**
	 * Short Message Service (SMS) message status indicating the message
	 * submitted successfully.
	 */
	SMS_SUBMITTED,
	/**
	 * SMS message status indicating the message reached or successfully was
	 * forwarded to the outbound SMS center.
	 */
	SMS_ROUTED_TO_DELIVERY_POINT,
	/**
	 * SMS message status indicating the message was forwarded to the external
	 * SMS provider.
	 */
	SMS_ROUTED_TO_EXTERNAL_MESSAGING_SYSTEM,
	/**
	 * SMS message status indicating the message successfully was delivered to
	 * the recipient.
	 */
	SMS_DELIVERED,
	/**
	 * Outlook default for contacts.
	 */
	OUTLOOK_DEFAULT_FOR_CONTACTS,
	/**
	 * An appointment.
	 */
	APPOINTMENT_ITEM,
	/**
	 * A recurring appointment.
	 */
	APPOINTMENT_RECUR,
	/**
	 * A received meeting.
	 */
	APPOINTMENT_MEET,
	/**
	 * A received recurring meeting.
	 */
	APPOINTMENT_MEET_RECUR,
	/**
	 * A received meeting not yet responded to.
	 */
	APPOINTMENT_MEET_NY,
	/**
	 * A received meeting accepted by the recipient.
	 */
	APPOINTMENT_MEET_YES,
	/**
	 * A received meeting declined by the recipient.
	 */
	APPOINTMENT_MEET_NO,
	/**
	 * A received meeting tentatively accepted by the recipient.
	 */
	APPOINTMENT_MEET_MAYBE,
	/**
	 * Received meeting cancellation response.
	 */
	APPOINTMENT_MEET_CANCEL,
	/**
	 * Received meeting notification response.
	 */
	APPOINTMENT_MEET_INFO,
	/**
	 * A Task item.
	 */
	TASK_ITEM,
	/**
	 * Recurring task item.
	 */
	TASK_RECUR,
	/**
	 * Owned task.
	 */
	TASK_OWNED,
	/**
	 * Delegated task.
	 */
	TASK_DELEGATED,
	/**
	 * None
	 */
	NONE;
}
