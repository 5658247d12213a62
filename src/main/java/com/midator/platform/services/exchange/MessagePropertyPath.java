/*
 * Declares the message-specific properties that can be requested for an email item, on top of the
 * item-level properties of ItemPropertyPath. Standard fields are UnindexedPropertyPath constants
 * named by their "item:" or "message:" string, and extended properties are PropertyTag constants
 * taken from MapiPropertyTag or PropertyId constants built here. getAllPropertyPaths gathers the
 * inherited paths and these constants into one list. Because that list is typed PropertyPath, all
 * three constant types must be assignable to PropertyPath.
 */
package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.enums.MapiPropertyType;
import com.midator.platform.services.exchange.enums.StandardPropertySet;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the properties of the email item type.
 * 
 */
public class MessagePropertyPath extends ItemPropertyPath {

	/**
	 * The first twelve constants, down to DISPLAY_TO, use "item:" names, and those from SENDER on
	 * use "message:" names. Each string goes unchanged into UnindexedPropertyPath, so the prefix
	 * must be kept as written.
	 */
	public final static UnindexedPropertyPath RECEIVED_TIME = 
			new UnindexedPropertyPath("item:DateTimeReceived");
	
	public final static UnindexedPropertyPath IN_REPLY_TO  = 
			new UnindexedPropertyPath("item:InReplyTo");
	
	public final static UnindexedPropertyPath IS_SUBMITTED = 
			new UnindexedPropertyPath("item:IsSubmitted");
	
	public final static UnindexedPropertyPath IS_DRAFT = 
			new UnindexedPropertyPath("item:IsDraft");
	
	public final static UnindexedPropertyPath IS_FROM_ME = 
			new UnindexedPropertyPath("item:IsFromMe");
	
	public final static UnindexedPropertyPath IS_RESEND = 
			new UnindexedPropertyPath("item:IsResend");
	
	public final static UnindexedPropertyPath IS_UNMODIFIED = 
			new UnindexedPropertyPath("item:IsUnmodified");
	
	public final static UnindexedPropertyPath INTERNET_MESSAGE_HEADERS = 
			new UnindexedPropertyPath("item:InternetMessageHeaders");
	
	public final static UnindexedPropertyPath SENT_TIME = 
			new UnindexedPropertyPath("item:DateTimeSent");
	
	public final static UnindexedPropertyPath RESPONSE_ITEMS = 
			new UnindexedPropertyPath("item:ResponseObjects");
	
	public final static UnindexedPropertyPath DISPLAY_CC = 
			new UnindexedPropertyPath("item:DisplayCc");
	
	public final static UnindexedPropertyPath DISPLAY_TO = 
			new UnindexedPropertyPath("item:DisplayTo");
	
	/**
	 * SENDER and FROM are separate constants with separate names, so requesting one does not bring
	 * in the other.
	 */
	public final static UnindexedPropertyPath SENDER = 
			new UnindexedPropertyPath("message:Sender");
	
	public final static UnindexedPropertyPath TO_RECIPIENTS = 
			new UnindexedPropertyPath("message:ToRecipients");
	
	public final static UnindexedPropertyPath CC_RECIPIENTS = 
			new UnindexedPropertyPath("message:CcRecipients");
	
	public final static UnindexedPropertyPath BCC_RECIPIENTS = 
			new UnindexedPropertyPath("message:BccRecipients");
	
	public final static UnindexedPropertyPath IS_READ_RECEIPT_REQUESTED = 
			new UnindexedPropertyPath("message:IsReadReceiptRequested");
	
	public final static UnindexedPropertyPath IS_DELIVERY_RECEIPT_REQUESTED = 
			new UnindexedPropertyPath("message:IsDeliveryReceiptRequested");
	
	public final static UnindexedPropertyPath CONVERSATION_INDEX = 
			new UnindexedPropertyPath("message:ConversationIndex");
	
	public final static UnindexedPropertyPath CONVERSATION_TOPIC = 
			new UnindexedPropertyPath("message:ConversationTopic");
	
	public final static UnindexedPropertyPath FROM = 
			new UnindexedPropertyPath("message:From");
	
	public final static UnindexedPropertyPath INTERNET_MESSAGE_ID = 
			new UnindexedPropertyPath("message:InternetMessageId");
	
	public final static UnindexedPropertyPath IS_READ = 
			new UnindexedPropertyPath("message:IsRead");
	
	public final static UnindexedPropertyPath IS_RESPONSE_REQUESTED = 
			new UnindexedPropertyPath("message:IsResponseRequested");
	
	public final static UnindexedPropertyPath REFERENCES = 
			new UnindexedPropertyPath("message:References");
	
	public final static UnindexedPropertyPath REPLY_TO = 
			new UnindexedPropertyPath("message:ReplyTo");

	public final static UnindexedPropertyPath RECEIVED_BY = 
			new UnindexedPropertyPath("message:ReceivedBy");

	public final static UnindexedPropertyPath RECEIVED_REPRESENTING = 
			new UnindexedPropertyPath("message:ReceivedRepresenting");

	
	//Extended MAPI properties
	public final static PropertyTag LAST_VERB_EXECUTED = MapiPropertyTag.PR_LAST_VERB_EXECUTED;

	public final static PropertyTag IN_REPLY_TO_ID = MapiPropertyTag.PR_IN_REPLY_TO_ID;
	
	public final static PropertyTag FLAG_STATUS = MapiPropertyTag.PR_FLAG_STATUS;
	
	public final static PropertyTag FLAG_ICON = MapiPropertyTag.PR_FLAG_ICON;
	
	public final static PropertyTag FLAG_COMPLETE_TIME = MapiPropertyTag.PR_FLAG_COMPLETE;
	
	/**
	 * Unlike the PropertyTag constants above, each PropertyId is built here from a numeric id, a
	 * StandardPropertySet and a MapiPropertyType. The type fixes how the value is read, for
	 * example STRING here, BOOLEAN for HIDE_ATTACHMENTS and BINARY for VOTING_OPTIONS.
	 */
	public final static PropertyId FLAG_REQUEST = new PropertyId(0x8530,
			StandardPropertySet.COMMON, MapiPropertyType.STRING); 
	
	public final static PropertyId HIDE_ATTACHMENTS = new PropertyId(0x8514,
			StandardPropertySet.COMMON, MapiPropertyType.BOOLEAN); 
	
	public final static PropertyId VOTING_OPTIONS = new PropertyId(0x8520,
			StandardPropertySet.COMMON, MapiPropertyType.BINARY); 
	
	public final static PropertyId VOTING_RESPONSE = new PropertyId(0x8524,
			StandardPropertySet.COMMON, MapiPropertyType.STRING); 
	
	public final static PropertyTag DEFERRED_DELIVERY_TIME = MapiPropertyTag.PR_DEFERRED_DELIVERY_TIME;
	
	public final static PropertyTag DEFERRED_SEND_TIME = MapiPropertyTag.PR_DEFERRED_SEND_TIME;
	
	/**
	 * START_DATE and DUE_DATE belong to the TASK set with SYSTEM_TIME values, while the four
	 * PropertyId constants above belong to COMMON.
	 */
	public final static PropertyId START_DATE = new PropertyId(0x8104,
			StandardPropertySet.TASK, MapiPropertyType.SYSTEM_TIME); 
	
	public final static PropertyId DUE_DATE = new PropertyId(0x8105,
			StandardPropertySet.TASK, MapiPropertyType.SYSTEM_TIME); 
	
	public final static PropertyTag MESSAGE_FLAGS = MapiPropertyTag.PR_MESSAGE_FLAGS;
	
	public final static PropertyTag BODY_RTF = MapiPropertyTag.PR_RTF_COMPRESSED;
	

	
	/**
	 * Builds a new list on every call, so a caller can change its copy without affecting later
	 * calls. The order is the inherited item paths, then four inherited constants, then this
	 * class's unindexed paths, then the extended properties, and finally RECEIVED_BY,
	 * RECEIVED_REPRESENTING and BODY_RTF.
	 */
	public static List<PropertyPath> getAllPropertyPaths() {
		
		List<PropertyPath> paths = new ArrayList<PropertyPath>();
		// Copies the base list entry by entry in its own order, so the result always starts with
		// exactly what ItemPropertyPath returns.
		for (int i=0; i < ItemPropertyPath.getAllPropertyPaths().size(); i++) {
			paths.add(ItemPropertyPath.getAllPropertyPaths().get(i));
		}
		

		// These four are used unqualified, so they come from an enclosing type in the hierarchy,
		// and they are added right after the copied base entries.
		paths.add(MIME_CONTENT);
		paths.add(REMINDER_DUE_BY);
		paths.add(REMINDER_IS_SET);
		paths.add(REMINDER_MINUTES_BEFORE_START);
		
		paths.add(RECEIVED_TIME);
		paths.add(IN_REPLY_TO);
		paths.add(IS_SUBMITTED);
		paths.add(IS_DRAFT);
		paths.add(IS_FROM_ME);
		paths.add(IS_RESEND);
		paths.add(IS_UNMODIFIED);
		paths.add(INTERNET_MESSAGE_HEADERS);
		paths.add(SENT_TIME);
		paths.add(RESPONSE_ITEMS);
		paths.add(DISPLAY_CC);
		paths.add(DISPLAY_TO);
		paths.add(SENDER);
		paths.add(TO_RECIPIENTS);
		paths.add(CC_RECIPIENTS);
		paths.add(BCC_RECIPIENTS);
		paths.add(IS_READ_RECEIPT_REQUESTED);
		paths.add(IS_DELIVERY_RECEIPT_REQUESTED);
		paths.add(CONVERSATION_INDEX);
		paths.add(CONVERSATION_TOPIC);
		paths.add(FROM);
		paths.add(INTERNET_MESSAGE_ID);
		paths.add(IS_READ);
		paths.add(IS_RESPONSE_REQUESTED);
		paths.add(REFERENCES);
		paths.add(REPLY_TO);
		
		// The extended properties follow all unindexed paths, PropertyTag and PropertyId constants
		// mixed in the order they are declared.
		paths.add(LAST_VERB_EXECUTED);
		// This adds the in-reply-to id MAPI property, kept apart from the unindexed IN_REPLY_TO
		// path above.
		paths.add(IN_REPLY_TO_ID);
		paths.add(FLAG_STATUS);
		paths.add(FLAG_ICON);
		paths.add(FLAG_COMPLETE_TIME);
		paths.add(FLAG_REQUEST);
		paths.add(HIDE_ATTACHMENTS);
		paths.add(VOTING_OPTIONS);
		paths.add(VOTING_RESPONSE);
		paths.add(DEFERRED_DELIVERY_TIME);
		paths.add(DEFERRED_SEND_TIME);
		paths.add(START_DATE);
		paths.add(DUE_DATE);
		paths.add(MESSAGE_FLAGS);
		
		// These two are declared with the unindexed paths but added only here, after
		// MESSAGE_FLAGS.
		paths.add(RECEIVED_BY);
		paths.add(RECEIVED_REPRESENTING);
		
		// BODY_RTF is always the last entry.
		paths.add(BODY_RTF);
		
		return paths;
	}
}
