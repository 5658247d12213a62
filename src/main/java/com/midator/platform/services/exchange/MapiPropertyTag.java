/*
 * Declares a fixed catalogue of MAPI property tags as shared constants that other code reads when
 * it names a message, folder, recipient, attachment or profile property. Each field wraps one
 * 32-bit integer in its own PropertyTag object. All fields are created once, top to bottom, when
 * the class is initialized. The class holds no behaviour and no mutable state of its own, so the
 * integer passed to each constructor is the only thing that sets a field apart. Several names
 * share one integer, and several identifiers appear with more than one type, so matching a raw
 * integer back to a field can be ambiguous.
 */
package com.midator.platform.services.exchange;

/**
 * Holds only public static final fields: no declared constructor, no methods. Because each field
 * is a PropertyTag object and not a compile-time constant, reading any one field initializes every
 * field in the class, in source order. If the PropertyTag constructor threw for any value, the
 * whole class would fail to initialize. These fields cannot serve as case labels in a switch, and
 * their values are not inlined into callers, so an edit here reaches callers without recompiling
 * them.
 */
public class MapiPropertyTag {

    /**
     * A worked reading that applies to every value below. 0x00010003 is 65539. A logical shift
     * right by 16 (value >>> 16) leaves the identifier 0x0001, and masking with 0xFFFF leaves the
     * type word 0x0003, which is MAPI's 32-bit integer type. Each field gets its own object from
     * new, so no two fields are the same reference, even where their integers match.
     */
    public static final PropertyTag PR_ACKNOWLEDGEMENT_MODE = new PropertyTag(0x00010003);

    /**
     * Type word 0x000B is MAPI's boolean type. Here the identifier is 0x0002. Changing only the
     * low word gives a different integer altogether: 0x00020003 is not 0x0002000B, so a tag
     * compared as a whole must carry the exact type.
     */
    public static final PropertyTag PR_ALTERNATE_RECIPIENT_ALLOWED = new PropertyTag(0x0002000B);

    /**
     * Type word 0x0102 is MAPI's binary type, a counted byte array. The identifier here is 0x0003.
     * Most key, certificate, history and entry-identifier fields in this class use this type word.
     */
    public static final PropertyTag PR_AUTHORIZING_USERS = new PropertyTag(0x00030102);

    /**
     * Type word 0x001F is MAPI's Unicode string type. Every string-typed field in this class uses
     * 0x001F, and none uses the 8-bit string type 0x001E. A property reported under 0x001E, for
     * example 0x0004001E, is therefore a different integer from the value held here.
     */
    public static final PropertyTag PR_AUTO_FORWARD_COMMENT = new PropertyTag(0x0004001F);

    public static final PropertyTag PR_AUTO_FORWARDED = new PropertyTag(0x0005000B);

    public static final PropertyTag PR_CONTENT_CONFIDENTIALITY_ALGORITHM_ID = new PropertyTag(0x00060102);

    public static final PropertyTag PR_CONTENT_CORRELATOR = new PropertyTag(0x00070102);

    public static final PropertyTag PR_CONTENT_IDENTIFIER = new PropertyTag(0x0008001F);

    public static final PropertyTag PR_CONTENT_LENGTH = new PropertyTag(0x00090003);

    public static final PropertyTag PR_CONTENT_RETURN_REQUESTED = new PropertyTag(0x000A000B);

    public static final PropertyTag PR_CONVERSATION_KEY = new PropertyTag(0x000B0102);

    public static final PropertyTag PR_CONVERSION_EITS = new PropertyTag(0x000C0102);

    public static final PropertyTag PR_CONVERSION_WITH_LOSS_PROHIBITED = new PropertyTag(0x000D000B);

    public static final PropertyTag PR_CONVERTED_EITS = new PropertyTag(0x000E0102);

    /**
     * Type word 0x0040 is MAPI's time type, a 64-bit count of 100-nanosecond intervals. Here the
     * identifier is 0x000F. Most fields named ..._TIME or ..._DATE carry 0x0040, but not all of
     * them: PR_MESSAGE_DOWNLOAD_TIME further down is 0x0E180003, a 32-bit integer, so the name
     * alone does not tell the type.
     */
    public static final PropertyTag PR_DEFERRED_DELIVERY_TIME = new PropertyTag(0x000F0040);

    public static final PropertyTag PR_DELIVER_TIME = new PropertyTag(0x00100040);

    public static final PropertyTag PR_DISCARD_REASON = new PropertyTag(0x00110003);

    public static final PropertyTag PR_DISCLOSURE_OF_RECIPIENTS = new PropertyTag(0x0012000B);

    public static final PropertyTag PR_DL_EXPANSION_HISTORY = new PropertyTag(0x00130102);

    public static final PropertyTag PR_DL_EXPANSION_PROHIBITED = new PropertyTag(0x0014000B);

    public static final PropertyTag PR_EXPIRY_TIME = new PropertyTag(0x00150040);

    public static final PropertyTag PR_IMPLICIT_CONVERSION_PROHIBITED = new PropertyTag(0x0016000B);

    /**
     * PR_IMPORTANCE (0x0017), PR_PRIORITY (0x0026) and PR_SENSITIVITY (0x0036) are all 32-bit
     * integers, type 0x0003. Their values are plain numbers, and this class attaches no names or
     * ranges to them.
     */
    public static final PropertyTag PR_IMPORTANCE = new PropertyTag(0x00170003);

    public static final PropertyTag PR_IPM_ID = new PropertyTag(0x00180102);

    public static final PropertyTag PR_LATEST_DELIVERY_TIME = new PropertyTag(0x00190040);

    public static final PropertyTag PR_MESSAGE_CLASS = new PropertyTag(0x001A001F);

    public static final PropertyTag PR_MESSAGE_DELIVERY_ID = new PropertyTag(0x001B0102);

    /**
     * Identifiers jump from 0x001B on the field above to 0x001E here. No field in this class holds
     * 0x001C or 0x001D, so a search of these fields for either identifier finds nothing.
     */
    public static final PropertyTag PR_MESSAGE_SECURITY_LABEL = new PropertyTag(0x001E0102);

    public static final PropertyTag PR_OBSOLETED_IPMS = new PropertyTag(0x001F0102);

    public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIPIENT_NAME = new PropertyTag(0x00200102);

    public static final PropertyTag PR_ORIGINAL_EITS = new PropertyTag(0x00210102);

    public static final PropertyTag PR_ORIGINATOR_CERTIFICATE = new PropertyTag(0x00220102);

    public static final PropertyTag PR_ORIGINATOR_DELIVERY_REPORT_REQUESTED = new PropertyTag(0x0023000B);

    public static final PropertyTag PR_ORIGINATOR_RETURN_ADDRESS = new PropertyTag(0x00240102);

    public static final PropertyTag PR_PARENT_KEY = new PropertyTag(0x00250102);

    /**
     * PR_PRIORITY is 0x00260003. The shift gives 0x26, which is 38, and the mask gives 0x0003. Its
     * decimal value is 38 × 65536 + 3 = 2490371.
     */
    public static final PropertyTag PR_PRIORITY = new PropertyTag(0x00260003);

    public static final PropertyTag PR_ORIGIN_CHECK = new PropertyTag(0x00270102);

    public static final PropertyTag PR_PROOF_OF_SUBMISSION_REQUESTED = new PropertyTag(0x0028000B);

    public static final PropertyTag PR_READ_RECEIPT_REQUESTED = new PropertyTag(0x0029000B);

    /**
     * PR_RECEIPT_TIME is 0x002A0040: identifier 0x002A with the time type. A caller needs a 64-bit
     * holder for its value, not an int.
     */
    public static final PropertyTag PR_RECEIPT_TIME = new PropertyTag(0x002A0040);

    public static final PropertyTag PR_RECIPIENT_REASSIGNMENT_PROHIBITED = new PropertyTag(0x002B000B);

    public static final PropertyTag PR_REDIRECTION_HISTORY = new PropertyTag(0x002C0102);

    public static final PropertyTag PR_RELATED_IPMS = new PropertyTag(0x002D0102);

    public static final PropertyTag PR_ORIGINAL_SENSITIVITY = new PropertyTag(0x002E0003);

    public static final PropertyTag PR_LANGUAGES = new PropertyTag(0x002F001F);

    public static final PropertyTag PR_REPLY_TIME = new PropertyTag(0x00300040);

    public static final PropertyTag PR_REPORT_TAG = new PropertyTag(0x00310102);

    public static final PropertyTag PR_REPORT_TIME = new PropertyTag(0x00320040);

    public static final PropertyTag PR_RETURNED_IPM = new PropertyTag(0x0033000B);

    public static final PropertyTag PR_SECURITY = new PropertyTag(0x00340003);

    public static final PropertyTag PR_INCOMPLETE_COPY = new PropertyTag(0x0035000B);

    public static final PropertyTag PR_SENSITIVITY = new PropertyTag(0x00360003);

    /**
     * PR_SUBJECT is 0x0037001F, or 3604511 in decimal: 0x37 (55) × 65536 = 3604480, plus 0x1F
     * (31). PR_SUBJECT_PREFIX (0x003D) and PR_NORMALIZED_SUBJECT (0x0E1D) have separate
     * identifiers, so no single one of these three tags stands for the others.
     */
    public static final PropertyTag PR_SUBJECT = new PropertyTag(0x0037001F);

    public static final PropertyTag PR_SUBJECT_IPM = new PropertyTag(0x00380102);

    public static final PropertyTag PR_CLIENT_SUBMIT_TIME = new PropertyTag(0x00390040);

    public static final PropertyTag PR_REPORT_NAME = new PropertyTag(0x003A001F);

    public static final PropertyTag PR_SENT_REPRESENTING_SEARCH_KEY = new PropertyTag(0x003B0102);

    public static final PropertyTag PR_X400_CONTENT_TYPE = new PropertyTag(0x003C0102);

    public static final PropertyTag PR_SUBJECT_PREFIX = new PropertyTag(0x003D001F);

    public static final PropertyTag PR_NON_RECEIPT_REASON = new PropertyTag(0x003E0003);

    /**
     * From 0x003F to 0x0044 the identifiers alternate between binary entry-identifier fields
     * (0x0102) and string name fields (0x001F), for example 0x003F0102 and then 0x0040001F.
     * PR_REPORT_ENTRYID (0x0045) and PR_READ_RECEIPT_ENTRYID (0x0046) break the pattern: both are
     * binary.
     */
    public static final PropertyTag PR_RECEIVED_BY_ENTRYID = new PropertyTag(0x003F0102);

    public static final PropertyTag PR_RECEIVED_BY_NAME = new PropertyTag(0x0040001F);

    public static final PropertyTag PR_SENT_REPRESENTING_ENTRYID = new PropertyTag(0x00410102);

    public static final PropertyTag PR_SENT_REPRESENTING_NAME = new PropertyTag(0x0042001F);

    public static final PropertyTag PR_RCVD_REPRESENTING_ENTRYID = new PropertyTag(0x00430102);

    public static final PropertyTag PR_RCVD_REPRESENTING_NAME = new PropertyTag(0x0044001F);

    public static final PropertyTag PR_REPORT_ENTRYID = new PropertyTag(0x00450102);

    public static final PropertyTag PR_READ_RECEIPT_ENTRYID = new PropertyTag(0x00460102);

    /**
     * PR_MESSAGE_SUBMISSION_ID, PR_MTS_ID and PR_MTS_REPORT_ID are all built from 0x00470102. They
     * are three separate objects with one integer. Anything that compares or hashes the integer
     * treats them as one property, and a map from integer to name keeps only one of the three.
     */
    public static final PropertyTag PR_MESSAGE_SUBMISSION_ID = new PropertyTag(0x00470102);

    public static final PropertyTag PR_MTS_ID = new PropertyTag(0x00470102);

    public static final PropertyTag PR_MTS_REPORT_ID = new PropertyTag(0x00470102);

    public static final PropertyTag PR_PROVIDER_SUBMIT_TIME = new PropertyTag(0x00480040);

    public static final PropertyTag PR_ORIGINAL_SUBJECT = new PropertyTag(0x0049001F);

    public static final PropertyTag PR_DISC_VAL = new PropertyTag(0x004A000B);

    public static final PropertyTag PR_ORIG_MESSAGE_CLASS = new PropertyTag(0x004B001F);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_ENTRYID = new PropertyTag(0x004C0102);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_NAME = new PropertyTag(0x004D001F);

    public static final PropertyTag PR_ORIGINAL_SUBMIT_TIME = new PropertyTag(0x004E0040);

    public static final PropertyTag PR_REPLY_RECIPIENT_ENTRIES = new PropertyTag(0x004F0102);

    public static final PropertyTag PR_REPLY_RECIPIENT_NAMES = new PropertyTag(0x0050001F);

    public static final PropertyTag PR_RECEIVED_BY_SEARCH_KEY = new PropertyTag(0x00510102);

    public static final PropertyTag PR_RCVD_REPRESENTING_SEARCH_KEY = new PropertyTag(0x00520102);

    public static final PropertyTag PR_READ_RECEIPT_SEARCH_KEY = new PropertyTag(0x00530102);

    public static final PropertyTag PR_REPORT_SEARCH_KEY = new PropertyTag(0x00540102);

    public static final PropertyTag PR_ORIGINAL_DELIVERY_TIME = new PropertyTag(0x00550040);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_SEARCH_KEY = new PropertyTag(0x00560102);

    /**
     * PR_MESSAGE_TO_ME, PR_MESSAGE_CC_ME and PR_MESSAGE_RECIP_ME sit at consecutive identifiers
     * 0x0057, 0x0058 and 0x0059, all boolean (0x000B).
     */
    public static final PropertyTag PR_MESSAGE_TO_ME = new PropertyTag(0x0057000B);

    public static final PropertyTag PR_MESSAGE_CC_ME = new PropertyTag(0x0058000B);

    public static final PropertyTag PR_MESSAGE_RECIP_ME = new PropertyTag(0x0059000B);

    public static final PropertyTag PR_ORIGINAL_SENDER_NAME = new PropertyTag(0x005A001F);

    public static final PropertyTag PR_ORIGINAL_SENDER_ENTRYID = new PropertyTag(0x005B0102);

    public static final PropertyTag PR_ORIGINAL_SENDER_SEARCH_KEY = new PropertyTag(0x005C0102);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_NAME = new PropertyTag(0x005D001F);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ENTRYID = new PropertyTag(0x005E0102);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_SEARCH_KEY = new PropertyTag(0x005F0102);

    /**
     * PR_START_DATE (0x0060) and PR_END_DATE (0x0061) use the time type 0x0040 even though they
     * are named dates. PR_OWNER_APPT_ID, just after them, is a 32-bit integer.
     */
    public static final PropertyTag PR_START_DATE = new PropertyTag(0x00600040);

    public static final PropertyTag PR_END_DATE = new PropertyTag(0x00610040);

    public static final PropertyTag PR_OWNER_APPT_ID = new PropertyTag(0x00620003);

    public static final PropertyTag PR_RESPONSE_REQUESTED = new PropertyTag(0x0063000B);

    /**
     * Identifiers 0x0064 to 0x0069 are string pairs, an ..._ADDRTYPE followed by an
     * ..._EMAIL_ADDRESS, for three different parties. The same pattern repeats at 0x0075 to
     * 0x007C. Each field in these runs has its own identifier.
     */
    public static final PropertyTag PR_SENT_REPRESENTING_ADDRTYPE = new PropertyTag(0x0064001F);

    public static final PropertyTag PR_SENT_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0065001F);

    public static final PropertyTag PR_ORIGINAL_SENDER_ADDRTYPE = new PropertyTag(0x0066001F);

    public static final PropertyTag PR_ORIGINAL_SENDER_EMAIL_ADDRESS = new PropertyTag(0x0067001F);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ADDRTYPE = new PropertyTag(0x0068001F);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0069001F);

    /**
     * Identifiers skip from 0x0069 to 0x0070 here. No field in this class holds 0x006A through
     * 0x006F.
     */
    public static final PropertyTag PR_CONVERSATION_TOPIC = new PropertyTag(0x0070001F);

    public static final PropertyTag PR_CONVERSATION_INDEX = new PropertyTag(0x00710102);

    public static final PropertyTag PR_ORIGINAL_DISPLAY_BCC = new PropertyTag(0x0072001F);

    public static final PropertyTag PR_ORIGINAL_DISPLAY_CC = new PropertyTag(0x0073001F);

    public static final PropertyTag PR_ORIGINAL_DISPLAY_TO = new PropertyTag(0x0074001F);

    public static final PropertyTag PR_RECEIVED_BY_ADDRTYPE = new PropertyTag(0x0075001F);

    public static final PropertyTag PR_RECEIVED_BY_EMAIL_ADDRESS = new PropertyTag(0x0076001F);

    public static final PropertyTag PR_RCVD_REPRESENTING_ADDRTYPE = new PropertyTag(0x0077001F);

    public static final PropertyTag PR_RCVD_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0078001F);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_ADDRTYPE = new PropertyTag(0x0079001F);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_EMAIL_ADDRESS = new PropertyTag(0x007A001F);

    public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ADDRTYPE = new PropertyTag(0x007B001F);

    public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_EMAIL_ADDRESS = new PropertyTag(0x007C001F);

    public static final PropertyTag PR_TRANSPORT_MESSAGE_HEADERS = new PropertyTag(0x007D001F);

    public static final PropertyTag PR_DELEGATION = new PropertyTag(0x007E0102);

    /**
     * 0x007F is the highest identifier in the first low block. The next field starts a separate
     * block at 0x0C00, and nothing in 0x0080 to 0x0BFF has a field here.
     */
    public static final PropertyTag PR_TNEF_CORRELATION_KEY = new PropertyTag(0x007F0102);

    /**
     * The block that opens at 0x0C00 runs without a gap to 0x0C1F (PR_SENDER_EMAIL_ADDRESS), and
     * each identifier appears exactly once. The types within it mix binary 0x0102, 32-bit 0x0003,
     * boolean 0x000B and string 0x001F.
     */
    public static final PropertyTag PR_CONTENT_INTEGRITY_CHECK = new PropertyTag(0x0C000102);

    public static final PropertyTag PR_EXPLICIT_CONVERSION = new PropertyTag(0x0C010003);

    public static final PropertyTag PR_IPM_RETURN_REQUESTED = new PropertyTag(0x0C02000B);

    public static final PropertyTag PR_MESSAGE_TOKEN = new PropertyTag(0x0C030102);

    public static final PropertyTag PR_NDR_REASON_CODE = new PropertyTag(0x0C040003);

    public static final PropertyTag PR_NDR_DIAG_CODE = new PropertyTag(0x0C050003);

    public static final PropertyTag PR_NON_RECEIPT_NOTIFICATION_REQUESTED = new PropertyTag(0x0C06000B);

    public static final PropertyTag PR_DELIVERY_POINT = new PropertyTag(0x0C070003);

    public static final PropertyTag PR_ORIGINATOR_NON_DELIVERY_REPORT_REQUESTED = new PropertyTag(0x0C08000B);

    public static final PropertyTag PR_ORIGINATOR_REQUESTED_ALTERNATE_RECIPIENT = new PropertyTag(0x0C090102);

    public static final PropertyTag PR_PHYSICAL_DELIVERY_BUREAU_FAX_DELIVERY = new PropertyTag(0x0C0A000B);

    public static final PropertyTag PR_PHYSICAL_DELIVERY_MODE = new PropertyTag(0x0C0B0003);

    public static final PropertyTag PR_PHYSICAL_DELIVERY_REPORT_REQUEST = new PropertyTag(0x0C0C0003);

    public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS = new PropertyTag(0x0C0D0102);

    public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS_REQUESTED = new PropertyTag(0x0C0E000B);

    public static final PropertyTag PR_PHYSICAL_FORWARDING_PROHIBITED = new PropertyTag(0x0C0F000B);

    public static final PropertyTag PR_PHYSICAL_RENDITION_ATTRIBUTES = new PropertyTag(0x0C100102);

    public static final PropertyTag PR_PROOF_OF_DELIVERY = new PropertyTag(0x0C110102);

    public static final PropertyTag PR_PROOF_OF_DELIVERY_REQUESTED = new PropertyTag(0x0C12000B);

    public static final PropertyTag PR_RECIPIENT_CERTIFICATE = new PropertyTag(0x0C130102);

    public static final PropertyTag PR_RECIPIENT_NUMBER_FOR_ADVICE = new PropertyTag(0x0C14001F);

    public static final PropertyTag PR_RECIPIENT_TYPE = new PropertyTag(0x0C150003);

    public static final PropertyTag PR_REGISTERED_MAIL_TYPE = new PropertyTag(0x0C160003);

    public static final PropertyTag PR_REPLY_REQUESTED = new PropertyTag(0x0C17000B);

    public static final PropertyTag PR_REQUESTED_DELIVERY_METHOD = new PropertyTag(0x0C180003);

    /**
     * PR_SENDER_ENTRYID (0x0C19, binary), PR_SENDER_NAME (0x0C1A, string), PR_SENDER_SEARCH_KEY
     * (0x0C1D, binary), PR_SENDER_ADDRTYPE (0x0C1E) and PR_SENDER_EMAIL_ADDRESS (0x0C1F) are
     * separate identifiers. They do not share numbers with the generic PR_DISPLAY_NAME (0x3001) or
     * PR_EMAIL_ADDRESS (0x3003).
     */
    public static final PropertyTag PR_SENDER_ENTRYID = new PropertyTag(0x0C190102);

    public static final PropertyTag PR_SENDER_NAME = new PropertyTag(0x0C1A001F);

    public static final PropertyTag PR_SUPPLEMENTARY_INFO = new PropertyTag(0x0C1B001F);

    public static final PropertyTag PR_TYPE_OF_MTS_USER = new PropertyTag(0x0C1C0003);

    public static final PropertyTag PR_SENDER_SEARCH_KEY = new PropertyTag(0x0C1D0102);

    public static final PropertyTag PR_SENDER_ADDRTYPE = new PropertyTag(0x0C1E001F);

    public static final PropertyTag PR_SENDER_EMAIL_ADDRESS = new PropertyTag(0x0C1F001F);

    /**
     * Type word 0x0014 is MAPI's 64-bit integer type, and the identifier here is 0x0E00. Values of
     * this type need a Java long. Reading one into an int would lose the upper 32 bits.
     */
    public static final PropertyTag PR_CURRENT_VERSION = new PropertyTag(0x0E000014);

    public static final PropertyTag PR_DELETE_AFTER_SUBMIT = new PropertyTag(0x0E01000B);

    public static final PropertyTag PR_DISPLAY_BCC = new PropertyTag(0x0E02001F);

    public static final PropertyTag PR_DISPLAY_CC = new PropertyTag(0x0E03001F);

    public static final PropertyTag PR_DISPLAY_TO = new PropertyTag(0x0E04001F);

    public static final PropertyTag PR_PARENT_DISPLAY = new PropertyTag(0x0E05001F);

    public static final PropertyTag PR_MESSAGE_DELIVERY_TIME = new PropertyTag(0x0E060040);

    public static final PropertyTag PR_MESSAGE_FLAGS = new PropertyTag(0x0E070003);

    /**
     * PR_MESSAGE_SIZE and PR_MESSAGE_SIZE_EXTENDED share identifier 0x0E08 and differ only in
     * type: 0x0003 (32-bit) here, 0x0014 (64-bit) on the next line. Their integers therefore
     * differ by 0x14 − 0x03 = 17. A size above 2147483647 fits only the 64-bit form.
     */
    public static final PropertyTag PR_MESSAGE_SIZE = new PropertyTag(0x0E080003);
    public static final PropertyTag PR_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x0E080014);

    public static final PropertyTag PR_PARENT_ENTRYID = new PropertyTag(0x0E090102);

    public static final PropertyTag PR_SENTMAIL_ENTRYID = new PropertyTag(0x0E0A0102);

    public static final PropertyTag PR_CORRELATE = new PropertyTag(0x0E0C000B);

    public static final PropertyTag PR_CORRELATE_MTSID = new PropertyTag(0x0E0D0102);

    public static final PropertyTag PR_DISCRETE_VALUES = new PropertyTag(0x0E0E000B);

    public static final PropertyTag PR_RESPONSIBILITY = new PropertyTag(0x0E0F000B);

    public static final PropertyTag PR_SPOOLER_STATUS = new PropertyTag(0x0E100003);

    public static final PropertyTag PR_TRANSPORT_STATUS = new PropertyTag(0x0E110003);

    /**
     * Type word 0x000D is MAPI's object type. The tag refers to a sub-object rather than an inline
     * value. The same type word appears on 0x0E13, several identifiers from 0x3604 to 0x3610,
     * 0x3415, 0x3701, 0x3FE0, 0x3FE1 and 0x662C to 0x6634.
     */
    public static final PropertyTag PR_MESSAGE_RECIPIENTS = new PropertyTag(0x0E12000D);

    public static final PropertyTag PR_MESSAGE_ATTACHMENTS = new PropertyTag(0x0E13000D);

    public static final PropertyTag PR_SUBMIT_FLAGS = new PropertyTag(0x0E140003);

    public static final PropertyTag PR_RECIPIENT_STATUS = new PropertyTag(0x0E150003);

    public static final PropertyTag PR_TRANSPORT_KEY = new PropertyTag(0x0E160003);

    public static final PropertyTag PR_MSG_STATUS = new PropertyTag(0x0E170003);

    /**
     * PR_MESSAGE_DOWNLOAD_TIME is 0x0E180003, a 32-bit integer and not the 0x0040 time type. Code
     * that treats every ..._TIME field as a 64-bit time would misread it.
     */
    public static final PropertyTag PR_MESSAGE_DOWNLOAD_TIME = new PropertyTag(0x0E180003);

    public static final PropertyTag PR_CREATION_VERSION = new PropertyTag(0x0E190014);

    public static final PropertyTag PR_MODIFY_VERSION = new PropertyTag(0x0E1A0014);

    public static final PropertyTag PR_HASATTACH = new PropertyTag(0x0E1B000B);

    public static final PropertyTag PR_BODY_CRC = new PropertyTag(0x0E1C0003);

    public static final PropertyTag PR_NORMALIZED_SUBJECT = new PropertyTag(0x0E1D001F);

    /**
     * Identifier 0x0E1E is skipped between PR_NORMALIZED_SUBJECT (0x0E1D) and PR_RTF_IN_SYNC
     * (0x0E1F).
     */
    public static final PropertyTag PR_RTF_IN_SYNC = new PropertyTag(0x0E1F000B);

    public static final PropertyTag PR_ATTACH_SIZE = new PropertyTag(0x0E200003);

    public static final PropertyTag PR_ATTACH_NUM = new PropertyTag(0x0E210003);

    public static final PropertyTag PR_PREPROCESS = new PropertyTag(0x0E22000B);

    public static final PropertyTag PR_INTERNET_ARTICLE_NUMBER = new PropertyTag(0x0E230003);

    public static final PropertyTag PR_NEWSGROUP_NAME = new PropertyTag(0x0E24001F);

    public static final PropertyTag PR_ORIGINATING_MTA_CERTIFICATE = new PropertyTag(0x0E250102);

    public static final PropertyTag PR_PROOF_OF_SUBMISSION = new PropertyTag(0x0E260102);

    public static final PropertyTag PR_NT_SECURITY_DESCRIPTOR = new PropertyTag(0x0E270102);

    /**
     * Identifiers jump from 0x0E27 to 0x0E58 at this field. Further on they jump again, from
     * 0x0E96 to 0x0FF4.
     */
    public static final PropertyTag PR_CREATOR_SID = new PropertyTag(0x0E580102);

    public static final PropertyTag PR_LAST_MODIFIER_SID = new PropertyTag(0x0E590102);

    /**
     * Type word 0x0048 is MAPI's GUID type, a 16-byte identifier value, and the identifier here is
     * 0x0E5E. The same type word is used at 0x3302, 0x3309, 0x3A52, 0x6637 and 0x670C below.
     */
    public static final PropertyTag PR_MIME_HANDLER_CLASSIDS = new PropertyTag(0x0E5E0048);

    public static final PropertyTag PR_URL_COMP_NAME_POSTFIX = new PropertyTag(0x0E610003);

    public static final PropertyTag PR_URL_COMP_NAME_SET = new PropertyTag(0x0E62000B);

    public static final PropertyTag PR_SUBFOLDER_CT = new PropertyTag(0x0E630003);

    public static final PropertyTag PR_DELETED_SUBFOLDER_CT = new PropertyTag(0x0E640003);

    public static final PropertyTag PR_DELETE_TIME = new PropertyTag(0x0E660040);

    public static final PropertyTag PR_AGE_LIMIT = new PropertyTag(0x0E670102);

    public static final PropertyTag PR_TRUST_SENDER = new PropertyTag(0x0E790003);

    public static final PropertyTag PR_ATTACH_VIRUS_SCAN_INFO = new PropertyTag(0x0E960102);

    /**
     * Identifiers 0x0FF4 through 0x0FFF form an unbroken run. Each is used once except 0x0FFF,
     * which two fields share below.
     */
    public static final PropertyTag PR_ACCESS = new PropertyTag(0x0FF40003);

    public static final PropertyTag PR_ROW_TYPE = new PropertyTag(0x0FF50003);

    public static final PropertyTag PR_INSTANCE_KEY = new PropertyTag(0x0FF60102);

    public static final PropertyTag PR_ACCESS_LEVEL = new PropertyTag(0x0FF70003);

    public static final PropertyTag PR_MAPPING_SIGNATURE = new PropertyTag(0x0FF80102);

    public static final PropertyTag PR_RECORD_KEY = new PropertyTag(0x0FF90102);

    public static final PropertyTag PR_STORE_RECORD_KEY = new PropertyTag(0x0FFA0102);

    public static final PropertyTag PR_STORE_ENTRYID = new PropertyTag(0x0FFB0102);

    public static final PropertyTag PR_MINI_ICON = new PropertyTag(0x0FFC0102);

    public static final PropertyTag PR_ICON = new PropertyTag(0x0FFD0102);

    public static final PropertyTag PR_OBJECT_TYPE = new PropertyTag(0x0FFE0003);

    /**
     * PR_ENTRYID and PR_MEMBER_ENTRYID on the next line are both 0x0FFF0102. They cannot be told
     * apart by integer value, only by which field reference a caller holds.
     */
    public static final PropertyTag PR_ENTRYID = new PropertyTag(0x0FFF0102);

    public static final PropertyTag PR_MEMBER_ENTRYID = new PropertyTag(0x0FFF0102);

    /**
     * PR_BODY is 0x1000001F: identifier 0x1000 with the string type. This 0x1000 sits in the high,
     * identifier word, and it is not the multi-value bit that MAPI places in the low type word.
     * Masking with 0xFFFF gives 0x001F, so PR_BODY is single-valued.
     */
    public static final PropertyTag PR_BODY = new PropertyTag(0x1000001F);

    public static final PropertyTag PR_REPORT_TEXT = new PropertyTag(0x1001001F);

    public static final PropertyTag PR_ORIGINATOR_AND_DL_EXPANSION_HISTORY = new PropertyTag(0x10020102);

    public static final PropertyTag PR_REPORTING_DL_NAME = new PropertyTag(0x10030102);

    public static final PropertyTag PR_REPORTING_MTA_CERTIFICATE = new PropertyTag(0x10040102);

    public static final PropertyTag PR_RTF_SYNC_BODY_CRC = new PropertyTag(0x10060003);

    public static final PropertyTag PR_RTF_SYNC_BODY_COUNT = new PropertyTag(0x10070003);

    public static final PropertyTag PR_RTF_SYNC_BODY_TAG = new PropertyTag(0x1008001F);

    /**
     * PR_RTF_COMPRESSED (0x1009) is binary. Identifier 0x1005 is skipped before it, and 0x100A to
     * 0x100F are skipped after it, since the next field is 0x1010.
     */
    public static final PropertyTag PR_RTF_COMPRESSED = new PropertyTag(0x10090102);

    public static final PropertyTag PR_RTF_SYNC_PREFIX_COUNT = new PropertyTag(0x10100003);

    public static final PropertyTag PR_RTF_SYNC_TRAILING_COUNT = new PropertyTag(0x10110003);

    public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ENTRYID = new PropertyTag(0x10120102);

    /**
     * PR_HTML is 0x10130102, the binary type, while PR_BODY uses the string type 0x001F. One
     * carries bytes and the other text, and this class attaches no character set to either.
     */
    public static final PropertyTag PR_HTML = new PropertyTag(0x10130102);

    /**
     * Identifiers 0x1030 through 0x1045 run without a gap. All are strings (0x001F) except
     * PR_INTERNET_LINES (0x1034, 32-bit) and the two ..._FOLDER_ENTRIES fields plus
     * PR_POST_REPLY_DENIED (0x103B, 0x103D, 0x103F), which are binary.
     */
    public static final PropertyTag PR_INTERNET_APPROVED = new PropertyTag(0x1030001F);

    public static final PropertyTag PR_INTERNET_CONTROL = new PropertyTag(0x1031001F);

    public static final PropertyTag PR_INTERNET_DISTRIBUTION = new PropertyTag(0x1032001F);

    public static final PropertyTag PR_INTERNET_FOLLOWUP_TO = new PropertyTag(0x1033001F);

    public static final PropertyTag PR_INTERNET_LINES = new PropertyTag(0x10340003);

    public static final PropertyTag PR_INTERNET_MESSAGE_ID = new PropertyTag(0x1035001F);

    public static final PropertyTag PR_INTERNET_NEWSGROUPS = new PropertyTag(0x1036001F);

    public static final PropertyTag PR_INTERNET_ORGANIZATION = new PropertyTag(0x1037001F);

    public static final PropertyTag PR_INTERNET_NNTP_PATH = new PropertyTag(0x1038001F);

    public static final PropertyTag PR_INTERNET_REFERENCES = new PropertyTag(0x1039001F);

    public static final PropertyTag PR_SUPERSEDES = new PropertyTag(0x103A001F);

    public static final PropertyTag PR_POST_FOLDER_ENTRIES = new PropertyTag(0x103B0102);

    public static final PropertyTag PR_POST_FOLDER_NAMES = new PropertyTag(0x103C001F);

    public static final PropertyTag PR_POST_REPLY_FOLDER_ENTRIES = new PropertyTag(0x103D0102);

    public static final PropertyTag PR_POST_REPLY_FOLDER_NAMES = new PropertyTag(0x103E001F);

    public static final PropertyTag PR_POST_REPLY_DENIED = new PropertyTag(0x103F0102);

    public static final PropertyTag PR_NNTP_XREF = new PropertyTag(0x1040001F);

    public static final PropertyTag PR_INTERNET_PRECEDENCE = new PropertyTag(0x1041001F);

    public static final PropertyTag PR_IN_REPLY_TO_ID = new PropertyTag(0x1042001F);

    public static final PropertyTag PR_LIST_HELP = new PropertyTag(0x1043001F);

    public static final PropertyTag PR_LIST_SUBSCRIBE = new PropertyTag(0x1044001F);

    public static final PropertyTag PR_LIST_UNSUBSCRIBE = new PropertyTag(0x1045001F);

    public static final PropertyTag PR_ACTION = new PropertyTag(0x10800003);

    public static final PropertyTag PR_ACTION_FLAG = new PropertyTag(0x10810003);

    public static final PropertyTag PR_ACTION_DATE = new PropertyTag(0x10820040);

    /**
     * Source order here is 0x1090, 0x1095, then 0x1091. The fields are not kept in strict numeric
     * order, so the declaration sequence cannot stand in for a sorted list.
     */
    public static final PropertyTag PR_FLAG_STATUS = new PropertyTag(0x10900003);

    public static final PropertyTag PR_FLAG_ICON = new PropertyTag(0x10950003);

    /**
     * PR_FLAG_COMPLETE (0x10910040) is a time value, while PR_FLAG_STATUS and PR_FLAG_ICON around
     * it are 32-bit integers.
     */
    public static final PropertyTag PR_FLAG_COMPLETE = new PropertyTag(0x10910040);

    public static final PropertyTag PR_SMTP_TEMP_TBL_DATA = new PropertyTag(0x10C00102);

    public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_2 = new PropertyTag(0x10C10003);

    public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_3 = new PropertyTag(0x10C20102);

    /**
     * PR_CAL_START_TIME, PR_CAL_END_TIME and PR_CAL_RECURRING_ID (0x10C3 to 0x10C5) all carry the
     * time type 0x0040, so even the ..._ID field holds a timestamp and not a number or string.
     */
    public static final PropertyTag PR_CAL_START_TIME = new PropertyTag(0x10C30040);

    public static final PropertyTag PR_CAL_END_TIME = new PropertyTag(0x10C40040);

    public static final PropertyTag PR_CAL_RECURRING_ID = new PropertyTag(0x10C50040);

    public static final PropertyTag PR_DAV_SUBMIT_DATA = new PropertyTag(0x10C6001F);

    public static final PropertyTag PR_CDO_EXPANSION_INDEX = new PropertyTag(0x10C70003);

    public static final PropertyTag PR_IFS_INTERNAL_DATA = new PropertyTag(0x10C80102);

    public static final PropertyTag PR_CAL_REMINDER_NEXT_TIME = new PropertyTag(0x10CA0040);

    public static final PropertyTag PR_OWA_URL = new PropertyTag(0x10F1001F);

    public static final PropertyTag PR_DISABLE_FULL_FIDELITY = new PropertyTag(0x10F2000B);

    public static final PropertyTag PR_URL_COMP_NAME = new PropertyTag(0x10F3001F);

    public static final PropertyTag PR_ATTR_HIDDEN = new PropertyTag(0x10F4000B);

    public static final PropertyTag PR_ATTR_SYSTEM = new PropertyTag(0x10F5000B);

    public static final PropertyTag PR_ATTR_READONLY = new PropertyTag(0x10F6000B);

    public static final PropertyTag PR_P1_CONTENT = new PropertyTag(0x11000102);

    public static final PropertyTag PR_P1_CONTENT_TYPE = new PropertyTag(0x11010102);

    /**
     * Identifier 0x3000 starts the next block after 0x1101. No field here holds an identifier from
     * 0x1102 to 0x2FFF.
     */
    public static final PropertyTag PR_ROWID = new PropertyTag(0x30000003);

    /**
     * PR_DISPLAY_NAME (0x3001), PR_ADDRTYPE (0x3002) and PR_EMAIL_ADDRESS (0x3003) are strings
     * with their own identifiers. They are different integers from the sender, recipient and
     * representing variants declared earlier.
     */
    public static final PropertyTag PR_DISPLAY_NAME = new PropertyTag(0x3001001F);

    public static final PropertyTag PR_ADDRTYPE = new PropertyTag(0x3002001F);

    public static final PropertyTag PR_EMAIL_ADDRESS = new PropertyTag(0x3003001F);

    public static final PropertyTag PR_COMMENT = new PropertyTag(0x3004001F);

    public static final PropertyTag PR_DEPTH = new PropertyTag(0x30050003);

    public static final PropertyTag PR_PROVIDER_DISPLAY = new PropertyTag(0x3006001F);

    public static final PropertyTag PR_CREATION_TIME = new PropertyTag(0x30070040);

    public static final PropertyTag PR_LAST_MODIFICATION_TIME = new PropertyTag(0x30080040);

    public static final PropertyTag PR_RESOURCE_FLAGS = new PropertyTag(0x30090003);

    public static final PropertyTag PR_PROVIDER_DLL_NAME = new PropertyTag(0x300A001F);

    public static final PropertyTag PR_SEARCH_KEY = new PropertyTag(0x300B0102);

    public static final PropertyTag PR_PROVIDER_UID = new PropertyTag(0x300C0102);

    public static final PropertyTag PR_PROVIDER_ORDINAL = new PropertyTag(0x300D0003);

    public static final PropertyTag PR_FORM_VERSION = new PropertyTag(0x3301001F);

    public static final PropertyTag PR_FORM_CLSID = new PropertyTag(0x33020048);

    public static final PropertyTag PR_FORM_CONTACT_NAME = new PropertyTag(0x3303001F);

    public static final PropertyTag PR_FORM_CATEGORY = new PropertyTag(0x3304001F);

    public static final PropertyTag PR_FORM_CATEGORY_SUB = new PropertyTag(0x3305001F);

    /**
     * Type word 0x1003 is 0x1000 | 0x0003: MAPI's multi-value flag over the 32-bit integer type,
     * so this field names an array of integers. Testing (value & 0x1000) != 0 picks out each
     * multi-valued tag. For 0x33061003 the test is nonzero. For PR_BODY's 0x1000001F it is zero,
     * because that 0x1000 lies in the high word.
     */
    public static final PropertyTag PR_FORM_HOST_MAP = new PropertyTag(0x33061003);

    public static final PropertyTag PR_FORM_HIDDEN = new PropertyTag(0x3307000B);

    public static final PropertyTag PR_FORM_DESIGNER_NAME = new PropertyTag(0x3308001F);

    public static final PropertyTag PR_FORM_DESIGNER_GUID = new PropertyTag(0x33090048);

    public static final PropertyTag PR_FORM_MESSAGE_BEHAVIOR = new PropertyTag(0x330A0003);

    /**
     * PR_DEFAULT_STORE is 0x3400000B. The next field jumps to 0x340D, so 0x3401 to 0x340C have no
     * field here.
     */
    public static final PropertyTag PR_DEFAULT_STORE = new PropertyTag(0x3400000B);

    public static final PropertyTag PR_STORE_SUPPORT_MASK = new PropertyTag(0x340D0003);

    public static final PropertyTag PR_STORE_STATE = new PropertyTag(0x340E0003);

    public static final PropertyTag PR_IPM_SUBTREE_SEARCH_KEY = new PropertyTag(0x34100102);

    public static final PropertyTag PR_IPM_OUTBOX_SEARCH_KEY = new PropertyTag(0x34110102);

    public static final PropertyTag PR_IPM_WASTEBASKET_SEARCH_KEY = new PropertyTag(0x34120102);

    public static final PropertyTag PR_IPM_SENTMAIL_SEARCH_KEY = new PropertyTag(0x34130102);

    public static final PropertyTag PR_MDB_PROVIDER = new PropertyTag(0x34140102);

    /**
     * PR_RECEIVE_FOLDER_SETTINGS (0x3415000D) uses the object type, unlike the binary search-key
     * and provider fields just before it.
     */
    public static final PropertyTag PR_RECEIVE_FOLDER_SETTINGS = new PropertyTag(0x3415000D);

    /**
     * PR_VALID_FOLDER_MASK (0x35DF) is a 32-bit integer. The entry-identifier run that follows
     * skips 0x35E1, going from 0x35E0 straight to 0x35E2.
     */
    public static final PropertyTag PR_VALID_FOLDER_MASK = new PropertyTag(0x35DF0003);

    public static final PropertyTag PR_IPM_SUBTREE_ENTRYID = new PropertyTag(0x35E00102);

    public static final PropertyTag PR_IPM_OUTBOX_ENTRYID = new PropertyTag(0x35E20102);

    public static final PropertyTag PR_IPM_WASTEBASKET_ENTRYID = new PropertyTag(0x35E30102);

    public static final PropertyTag PR_IPM_SENTMAIL_ENTRYID = new PropertyTag(0x35E40102);

    public static final PropertyTag PR_VIEWS_ENTRYID = new PropertyTag(0x35E50102);

    public static final PropertyTag PR_COMMON_VIEWS_ENTRYID = new PropertyTag(0x35E60102);

    public static final PropertyTag PR_FINDER_ENTRYID = new PropertyTag(0x35E70102);

    public static final PropertyTag PR_CONTAINER_FLAGS = new PropertyTag(0x36000003);

    public static final PropertyTag PR_FOLDER_TYPE = new PropertyTag(0x36010003);

    public static final PropertyTag PR_CONTENT_COUNT = new PropertyTag(0x36020003);

    public static final PropertyTag PR_CONTENT_UNREAD = new PropertyTag(0x36030003);

    public static final PropertyTag PR_CREATE_TEMPLATES = new PropertyTag(0x3604000D);

    public static final PropertyTag PR_DETAILS_TABLE = new PropertyTag(0x3605000D);

    public static final PropertyTag PR_SEARCH = new PropertyTag(0x3607000D);

    public static final PropertyTag PR_SELECTABLE = new PropertyTag(0x3609000B);

    public static final PropertyTag PR_SUBFOLDERS = new PropertyTag(0x360A000B);

    public static final PropertyTag PR_STATUS = new PropertyTag(0x360B0003);

    public static final PropertyTag PR_ANR = new PropertyTag(0x360C001F);

    /**
     * PR_CONTENTS_SORT_ORDER is 0x360D1003, a multi-valued 32-bit integer. It sits among
     * single-valued and object-typed (0x000D) container fields.
     */
    public static final PropertyTag PR_CONTENTS_SORT_ORDER = new PropertyTag(0x360D1003);

    public static final PropertyTag PR_CONTAINER_HIERARCHY = new PropertyTag(0x360E000D);

    public static final PropertyTag PR_CONTAINER_CONTENTS = new PropertyTag(0x360F000D);

    public static final PropertyTag PR_FOLDER_ASSOCIATED_CONTENTS = new PropertyTag(0x3610000D);

    public static final PropertyTag PR_DEF_CREATE_DL = new PropertyTag(0x36110102);

    public static final PropertyTag PR_DEF_CREATE_MAILUSER = new PropertyTag(0x36120102);

    public static final PropertyTag PR_CONTAINER_CLASS = new PropertyTag(0x3613001F);

    public static final PropertyTag PR_CONTAINER_MODIFY_VERSION = new PropertyTag(0x36140014);

    public static final PropertyTag PR_AB_PROVIDER_ID = new PropertyTag(0x36150102);

    public static final PropertyTag PR_DEFAULT_VIEW_ENTRYID = new PropertyTag(0x36160102);

    public static final PropertyTag PR_ASSOC_CONTENT_COUNT = new PropertyTag(0x36170003);

    public static final PropertyTag PR_PACKED_NAME_PROPS = new PropertyTag(0x361C0102);

    /**
     * Identifiers 0x36D0 through 0x36D7 run without a gap, and every one uses the binary type
     * 0x0102.
     */
    public static final PropertyTag PR_IPM_APPOINTMENT_ENTRYID = new PropertyTag(0x36D00102);

    public static final PropertyTag PR_IPM_CONTACT_ENTRYID = new PropertyTag(0x36D10102);

    public static final PropertyTag PR_IPM_JOURNAL_ENTRYID = new PropertyTag(0x36D20102);

    public static final PropertyTag PR_IPM_NOTE_ENTRYID = new PropertyTag(0x36D30102);

    public static final PropertyTag PR_IPM_TASK_ENTRYID = new PropertyTag(0x36D40102);

    public static final PropertyTag PR_REMINDERS_ONLINE_ENTRYID = new PropertyTag(0x36D50102);

    public static final PropertyTag PR_REMINDERS_OFFLINE_ENTRYID = new PropertyTag(0x36D60102);

    public static final PropertyTag PR_IPM_DRAFTS_ENTRYID = new PropertyTag(0x36D70102);


    /**
     * Type word 0x1102 is the multi-value flag over the binary type, so this field (identifier
     * 0x36D8) names an array of byte arrays, unlike the single-valued 0x0102 fields just above.
     * PR_FREEBUSY_ENTRYIDS at 0x36E4 has the same form.
     */
    public static final PropertyTag PR_OUTLOOK_2003_ENTRYIDS = new PropertyTag(0x36D81102);

    public static final PropertyTag PR_FOLDER_WEBVIEWINFO = new PropertyTag(0x36DF0102);


    public static final PropertyTag PR_FOLDER_XVIEWINFO_E = new PropertyTag(0x36E00102);


    /**
     * PR_FOLDER_VIEWS_ONLY is 0x36E10003, a 32-bit integer and not a boolean. Identifiers 0x36E2
     * and 0x36E3 are skipped before PR_FREEBUSY_ENTRYIDS.
     */
    public static final PropertyTag PR_FOLDER_VIEWS_ONLY = new PropertyTag(0x36E10003);


    public static final PropertyTag PR_FREEBUSY_ENTRYIDS = new PropertyTag(0x36E41102);


    public static final PropertyTag PR_DEF_MSG_CLASS = new PropertyTag(0x36E5001F);

    public static final PropertyTag PR_DEF_FORM_NAME = new PropertyTag(0x36E6001F);

    public static final PropertyTag PR_GENERATE_EXCHANGE_VIEWS = new PropertyTag(0x36E9000B);

    public static final PropertyTag PR_AGING_PERIOD = new PropertyTag(0x36EC0003);

    public static final PropertyTag PR_AGING_GRANULARITY = new PropertyTag(0x36EE0003);

    /**
     * Identifiers 0x3700 to 0x3716 cover the PR_ATTACH_* fields, with 0x3706, 0x3710, 0x3711 and
     * 0x3715 absent. Of these only 0x3701 appears twice.
     */
    public static final PropertyTag PR_ATTACHMENT_X400_PARAMETERS = new PropertyTag(0x37000102);

    /**
     * PR_ATTACH_DATA_OBJ and PR_ATTACH_DATA_BIN share identifier 0x3701 and differ only in type:
     * object 0x000D here, binary 0x0102 on the next line. The two integers, 0x3701000D and
     * 0x37010102, compare unequal, so each tag matches only its own form.
     */
    public static final PropertyTag PR_ATTACH_DATA_OBJ = new PropertyTag(0x3701000D);

    public static final PropertyTag PR_ATTACH_DATA_BIN = new PropertyTag(0x37010102);

    public static final PropertyTag PR_ATTACH_ENCODING = new PropertyTag(0x37020102);

    public static final PropertyTag PR_ATTACH_EXTENSION = new PropertyTag(0x3703001F);

    public static final PropertyTag PR_ATTACH_FILENAME = new PropertyTag(0x3704001F);

    /**
     * PR_ATTACH_METHOD (0x37050003) and PR_ATTACH_FLAGS (0x37140003) are plain 32-bit integers.
     * This class defines no named values for them.
     */
    public static final PropertyTag PR_ATTACH_METHOD = new PropertyTag(0x37050003);

    public static final PropertyTag PR_ATTACH_LONG_FILENAME = new PropertyTag(0x3707001F);

    public static final PropertyTag PR_ATTACH_PATHNAME = new PropertyTag(0x3708001F);

    public static final PropertyTag PR_ATTACH_RENDERING = new PropertyTag(0x37090102);

    public static final PropertyTag PR_ATTACH_TAG = new PropertyTag(0x370A0102);

    public static final PropertyTag PR_RENDERING_POSITION = new PropertyTag(0x370B0003);

    public static final PropertyTag PR_ATTACH_TRANSPORT_NAME = new PropertyTag(0x370C001F);

    public static final PropertyTag PR_ATTACH_LONG_PATHNAME = new PropertyTag(0x370D001F);

    public static final PropertyTag PR_ATTACH_MIME_TAG = new PropertyTag(0x370E001F);

    public static final PropertyTag PR_ATTACH_ADDITIONAL_INFO = new PropertyTag(0x370F0102);

    public static final PropertyTag PR_ATTACH_CONTENT_ID = new PropertyTag(0x3712001F);

    public static final PropertyTag PR_ATTACH_CONTENT_LOCATION = new PropertyTag(0x3713001F);

    public static final PropertyTag PR_ATTACH_FLAGS = new PropertyTag(0x37140003);

    public static final PropertyTag PR_ATTACH_CONTENT_DISPOSITION = new PropertyTag(0x3716001F);

    /**
     * PR_SYNCEVENT_SUPPRESS_GUID is 0x38800102, the binary type, not the GUID type 0x0048. Its
     * value is a byte array even though its name says GUID.
     */
    public static final PropertyTag PR_SYNCEVENT_SUPPRESS_GUID = new PropertyTag(0x38800102);

    public static final PropertyTag PR_DISPLAY_TYPE = new PropertyTag(0x39000003);

    public static final PropertyTag PR_TEMPLATEID = new PropertyTag(0x39020102);

    public static final PropertyTag PR_PRIMARY_CAPABILITY = new PropertyTag(0x39040102);

    /**
     * PR_SMTP_ADDRESS (0x39FE) is a string with its own identifier. It does not share a number
     * with PR_EMAIL_ADDRESS (0x3003) or any of the ..._EMAIL_ADDRESS fields.
     */
    public static final PropertyTag PR_SMTP_ADDRESS = new PropertyTag(0x39FE001F);

    /**
     * PR_7BIT_DISPLAY_NAME and PR_EMS_AB_DISPLAY_NAME_PRINTABLE on the next line are both
     * 0x39FF001F. Any integer-keyed lookup yields one property for both names.
     */
    public static final PropertyTag PR_7BIT_DISPLAY_NAME = new PropertyTag(0x39FF001F);

    public static final PropertyTag PR_EMS_AB_DISPLAY_NAME_PRINTABLE = new PropertyTag(0x39FF001F);

    /**
     * Identifier 0x3A00 opens the largest string-heavy block. Most fields from here to 0x3A30 are
     * 0x001F strings, with binary exceptions at 0x3A01, 0x3A12, 0x3A14 and 0x3A22 and booleans at
     * 0x3A03, 0x3A04 and 0x3A0E.
     */
    public static final PropertyTag PR_ACCOUNT = new PropertyTag(0x3A00001F);

    public static final PropertyTag PR_ALTERNATE_RECIPIENT = new PropertyTag(0x3A010102);

    public static final PropertyTag PR_CALLBACK_TELEPHONE_NUMBER = new PropertyTag(0x3A02001F);

    public static final PropertyTag PR_CONVERSION_PROHIBITED = new PropertyTag(0x3A03000B);

    public static final PropertyTag PR_DISCLOSE_RECIPIENTS = new PropertyTag(0x3A04000B);

    public static final PropertyTag PR_GENERATION = new PropertyTag(0x3A05001F);

    public static final PropertyTag PR_GIVEN_NAME = new PropertyTag(0x3A06001F);

    public static final PropertyTag PR_GOVERNMENT_ID_NUMBER = new PropertyTag(0x3A07001F);

    /**
     * PR_BUSINESS_TELEPHONE_NUMBER and PR_OFFICE_TELEPHONE_NUMBER are both 0x3A08001F. The same
     * pairing recurs below at 0x3A1B, 0x3A1C and 0x3A21, so each of those pairs is one property
     * under two names.
     */
    public static final PropertyTag PR_BUSINESS_TELEPHONE_NUMBER = new PropertyTag(0x3A08001F);

    public static final PropertyTag PR_OFFICE_TELEPHONE_NUMBER = new PropertyTag(0x3A08001F);

    public static final PropertyTag PR_HOME_TELEPHONE_NUMBER = new PropertyTag(0x3A09001F);

    public static final PropertyTag PR_INITIALS = new PropertyTag(0x3A0A001F);

    public static final PropertyTag PR_KEYWORD = new PropertyTag(0x3A0B001F);

    public static final PropertyTag PR_LANGUAGE = new PropertyTag(0x3A0C001F);

    public static final PropertyTag PR_LOCATION = new PropertyTag(0x3A0D001F);

    public static final PropertyTag PR_MAIL_PERMISSION = new PropertyTag(0x3A0E000B);

    public static final PropertyTag PR_MHS_COMMON_NAME = new PropertyTag(0x3A0F001F);

    public static final PropertyTag PR_ORGANIZATIONAL_ID_NUMBER = new PropertyTag(0x3A10001F);

    public static final PropertyTag PR_SURNAME = new PropertyTag(0x3A11001F);

    public static final PropertyTag PR_ORIGINAL_ENTRYID = new PropertyTag(0x3A120102);

    public static final PropertyTag PR_ORIGINAL_DISPLAY_NAME = new PropertyTag(0x3A13001F);

    public static final PropertyTag PR_ORIGINAL_SEARCH_KEY = new PropertyTag(0x3A140102);

    public static final PropertyTag PR_POSTAL_ADDRESS = new PropertyTag(0x3A15001F);

    public static final PropertyTag PR_COMPANY_NAME = new PropertyTag(0x3A16001F);

    public static final PropertyTag PR_TITLE = new PropertyTag(0x3A17001F);


    public static final PropertyTag PR_DEPARTMENT_NAME = new PropertyTag(0x3A18001F);

    public static final PropertyTag PR_OFFICE_LOCATION = new PropertyTag(0x3A19001F);

    public static final PropertyTag PR_PRIMARY_TELEPHONE_NUMBER = new PropertyTag(0x3A1A001F);

    public static final PropertyTag PR_BUSINESS2_TELEPHONE_NUMBER = new PropertyTag(0x3A1B001F);

    /**
     * Same integer 0x3A1B001F as PR_BUSINESS2_TELEPHONE_NUMBER on the field above.
     */
    public static final PropertyTag PR_OFFICE2_TELEPHONE_NUMBER = new PropertyTag(0x3A1B001F);

    public static final PropertyTag PR_CELLULAR_TELEPHONE_NUMBER = new PropertyTag(0x3A1C001F);

    /**
     * Same integer 0x3A1C001F as PR_CELLULAR_TELEPHONE_NUMBER on the field above.
     */
    public static final PropertyTag PR_MOBILE_TELEPHONE_NUMBER = new PropertyTag(0x3A1C001F);

    public static final PropertyTag PR_RADIO_TELEPHONE_NUMBER = new PropertyTag(0x3A1D001F);

    public static final PropertyTag PR_CAR_TELEPHONE_NUMBER = new PropertyTag(0x3A1E001F);

    public static final PropertyTag PR_OTHER_TELEPHONE_NUMBER = new PropertyTag(0x3A1F001F);

    public static final PropertyTag PR_TRANSMITABLE_DISPLAY_NAME = new PropertyTag(0x3A20001F);

    public static final PropertyTag PR_BEEPER_TELEPHONE_NUMBER = new PropertyTag(0x3A21001F);

    /**
     * Same integer 0x3A21001F as PR_BEEPER_TELEPHONE_NUMBER on the field above.
     */
    public static final PropertyTag PR_PAGER_TELEPHONE_NUMBER = new PropertyTag(0x3A21001F);

    /**
     * PR_USER_CERTIFICATE is single-valued binary (0x3A220102). PR_USER_X509_CERTIFICATE further
     * down is multi-valued binary (0x3A701102), a different identifier and a different type.
     */
    public static final PropertyTag PR_USER_CERTIFICATE = new PropertyTag(0x3A220102);

    public static final PropertyTag PR_PRIMARY_FAX_NUMBER = new PropertyTag(0x3A23001F);

    public static final PropertyTag PR_BUSINESS_FAX_NUMBER = new PropertyTag(0x3A24001F);

    public static final PropertyTag PR_HOME_FAX_NUMBER = new PropertyTag(0x3A25001F);

    /**
     * From 0x3A26 to 0x3A2B, each identifier is declared twice: once as a PR_BUSINESS_ADDRESS_*
     * field and once under a shorter name. For example, PR_BUSINESS_ADDRESS_COUNTRY and PR_COUNTRY
     * are both 0x3A26001F. The home (0x3A59 to 0x3A5E) and other (0x3A5F to 0x3A64) address fields
     * have no such duplicates.
     */
    public static final PropertyTag PR_BUSINESS_ADDRESS_COUNTRY = new PropertyTag(0x3A26001F);

    public static final PropertyTag PR_COUNTRY = new PropertyTag(0x3A26001F);

    public static final PropertyTag PR_BUSINESS_ADDRESS_CITY = new PropertyTag(0x3A27001F);

    public static final PropertyTag PR_LOCALITY = new PropertyTag(0x3A27001F);

    public static final PropertyTag PR_BUSINESS_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A28001F);

    public static final PropertyTag PR_STATE_OR_PROVINCE = new PropertyTag(0x3A28001F);

    public static final PropertyTag PR_BUSINESS_ADDRESS_STREET = new PropertyTag(0x3A29001F);

    public static final PropertyTag PR_STREET_ADDRESS = new PropertyTag(0x3A29001F);

    public static final PropertyTag PR_BUSINESS_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A2A001F);

    public static final PropertyTag PR_POSTAL_CODE = new PropertyTag(0x3A2A001F);

    public static final PropertyTag PR_BUSINESS_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A2B001F);

    public static final PropertyTag PR_POST_OFFICE_BOX = new PropertyTag(0x3A2B001F);

    public static final PropertyTag PR_TELEX_NUMBER = new PropertyTag(0x3A2C001F);

    public static final PropertyTag PR_ISDN_NUMBER = new PropertyTag(0x3A2D001F);

    public static final PropertyTag PR_ASSISTANT_TELEPHONE_NUMBER = new PropertyTag(0x3A2E001F);

    public static final PropertyTag PR_HOME2_TELEPHONE_NUMBER = new PropertyTag(0x3A2F001F);

    public static final PropertyTag PR_ASSISTANT = new PropertyTag(0x3A30001F);

    /**
     * PR_SEND_RICH_INFO is 0x3A40000B. Identifiers 0x3A31 to 0x3A3F have no field here.
     */
    public static final PropertyTag PR_SEND_RICH_INFO = new PropertyTag(0x3A40000B);

    /**
     * PR_WEDDING_ANNIVERSARY and PR_BIRTHDAY (0x3A41, 0x3A42) use the time type 0x0040, so they
     * hold full 64-bit time values and not day-only dates.
     */
    public static final PropertyTag PR_WEDDING_ANNIVERSARY = new PropertyTag(0x3A410040);

    public static final PropertyTag PR_BIRTHDAY = new PropertyTag(0x3A420040);

    public static final PropertyTag PR_HOBBIES = new PropertyTag(0x3A43001F);

    public static final PropertyTag PR_MIDDLE_NAME = new PropertyTag(0x3A44001F);

    public static final PropertyTag PR_DISPLAY_NAME_PREFIX = new PropertyTag(0x3A45001F);

    public static final PropertyTag PR_PROFESSION = new PropertyTag(0x3A46001F);

    /**
     * PR_PREFERRED_BY_NAME and PR_REFERRED_BY_NAME on the next line are both 0x3A47001F.
     */
    public static final PropertyTag PR_PREFERRED_BY_NAME = new PropertyTag(0x3A47001F);

    public static final PropertyTag PR_REFERRED_BY_NAME = new PropertyTag(0x3A47001F);

    public static final PropertyTag PR_SPOUSE_NAME = new PropertyTag(0x3A48001F);

    public static final PropertyTag PR_COMPUTER_NETWORK_NAME = new PropertyTag(0x3A49001F);

    public static final PropertyTag PR_CUSTOMER_ID = new PropertyTag(0x3A4A001F);

    public static final PropertyTag PR_TTYTDD_PHONE_NUMBER = new PropertyTag(0x3A4B001F);

    public static final PropertyTag PR_FTP_SITE = new PropertyTag(0x3A4C001F);

    /**
     * Type word 0x0002 is MAPI's 16-bit integer type, so PR_GENDER (identifier 0x3A4D) fits a Java
     * short. The same type word also appears on PR_VERSIONING_FLAGS (0x3F90) and
     * PR_RULE_MSG_VERSION (0x65F2).
     */
    public static final PropertyTag PR_GENDER = new PropertyTag(0x3A4D0002);

    public static final PropertyTag PR_MANAGER_NAME = new PropertyTag(0x3A4E001F);

    public static final PropertyTag PR_NICKNAME = new PropertyTag(0x3A4F001F);

    public static final PropertyTag PR_PERSONAL_HOME_PAGE = new PropertyTag(0x3A50001F);

    public static final PropertyTag PR_BUSINESS_HOME_PAGE = new PropertyTag(0x3A51001F);

    public static final PropertyTag PR_CONTACT_VERSION = new PropertyTag(0x3A520048);

    /**
     * 0x3A531102 is multi-valued binary (0x1000 | 0x0102), and 0x3A54101F on the next line is
     * multi-valued string (0x1000 | 0x001F). PR_CONTACT_EMAIL_ADDRESSES (0x3A56101F) has the same
     * multi-string form. PR_CONTACT_DEFAULT_ADDRESS_INDEX between them is a single 32-bit value.
     */
    public static final PropertyTag PR_CONTACT_ENTRYIDS = new PropertyTag(0x3A531102);

    public static final PropertyTag PR_CONTACT_ADDRTYPES = new PropertyTag(0x3A54101F);

    public static final PropertyTag PR_CONTACT_DEFAULT_ADDRESS_INDEX = new PropertyTag(0x3A550003);

    public static final PropertyTag PR_CONTACT_EMAIL_ADDRESSES = new PropertyTag(0x3A56101F);

    public static final PropertyTag PR_COMPANY_MAIN_PHONE_NUMBER = new PropertyTag(0x3A57001F);

    /**
     * PR_CHILDRENS_NAMES is 0x3A58101F, a multi-valued string, so its value is a list of strings
     * and not one string.
     */
    public static final PropertyTag PR_CHILDRENS_NAMES = new PropertyTag(0x3A58101F);

    public static final PropertyTag PR_HOME_ADDRESS_CITY = new PropertyTag(0x3A59001F);

    public static final PropertyTag PR_HOME_ADDRESS_COUNTRY = new PropertyTag(0x3A5A001F);

    public static final PropertyTag PR_HOME_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A5B001F);

    public static final PropertyTag PR_HOME_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A5C001F);

    public static final PropertyTag PR_HOME_ADDRESS_STREET = new PropertyTag(0x3A5D001F);

    public static final PropertyTag PR_HOME_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A5E001F);

    public static final PropertyTag PR_OTHER_ADDRESS_CITY = new PropertyTag(0x3A5F001F);

    public static final PropertyTag PR_OTHER_ADDRESS_COUNTRY = new PropertyTag(0x3A60001F);

    public static final PropertyTag PR_OTHER_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A61001F);

    public static final PropertyTag PR_OTHER_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A62001F);

    public static final PropertyTag PR_OTHER_ADDRESS_STREET = new PropertyTag(0x3A63001F);

    public static final PropertyTag PR_OTHER_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A64001F);

    public static final PropertyTag PR_USER_X509_CERTIFICATE = new PropertyTag(0x3A701102);

    public static final PropertyTag PR_SEND_INTERNET_ENCODING = new PropertyTag(0x3A710003);

    /**
     * Identifiers 0x3D00 to 0x3D12 cover profile and service fields, skipping 0x3D03. The next
     * field after 0x3D12 is PR_ADMIN_SECURITY_DESCRIPTOR at 0x3D21.
     */
    public static final PropertyTag PR_STORE_PROVIDERS = new PropertyTag(0x3D000102);

    public static final PropertyTag PR_AB_PROVIDERS = new PropertyTag(0x3D010102);

    public static final PropertyTag PR_TRANSPORT_PROVIDERS = new PropertyTag(0x3D020102);

    public static final PropertyTag PR_DEFAULT_PROFILE = new PropertyTag(0x3D04000B);

    /**
     * PR_AB_SEARCH_PATH is multi-valued binary (0x3D051102). PR_AB_SEARCH_PATH_UPDATE (0x3D110102)
     * is single-valued binary at a separate identifier.
     */
    public static final PropertyTag PR_AB_SEARCH_PATH = new PropertyTag(0x3D051102);

    public static final PropertyTag PR_AB_DEFAULT_DIR = new PropertyTag(0x3D060102);

    public static final PropertyTag PR_AB_DEFAULT_PAB = new PropertyTag(0x3D070102);

    public static final PropertyTag PR_FILTERING_HOOKS = new PropertyTag(0x3D080102);

    public static final PropertyTag PR_SERVICE_NAME = new PropertyTag(0x3D09001F);

    public static final PropertyTag PR_SERVICE_DLL_NAME = new PropertyTag(0x3D0A001F);

    public static final PropertyTag PR_SERVICE_ENTRY_NAME = new PropertyTag(0x3D0B001F);

    public static final PropertyTag PR_SERVICE_UID = new PropertyTag(0x3D0C0102);

    public static final PropertyTag PR_SERVICE_EXTRA_UIDS = new PropertyTag(0x3D0D0102);

    public static final PropertyTag PR_SERVICES = new PropertyTag(0x3D0E0102);

    /**
     * PR_SERVICE_SUPPORT_FILES and PR_SERVICE_DELETE_FILES (0x3D0F, 0x3D10) are multi-valued
     * strings (0x101F).
     */
    public static final PropertyTag PR_SERVICE_SUPPORT_FILES = new PropertyTag(0x3D0F101F);

    public static final PropertyTag PR_SERVICE_DELETE_FILES = new PropertyTag(0x3D10101F);

    public static final PropertyTag PR_AB_SEARCH_PATH_UPDATE = new PropertyTag(0x3D110102);

    public static final PropertyTag PR_PROFILE_NAME = new PropertyTag(0x3D12001F);

    public static final PropertyTag PR_ADMIN_SECURITY_DESCRIPTOR = new PropertyTag(0x3D210102);

    /**
     * Identifiers 0x3E00 through 0x3E0D run without a gap, each used once.
     */
    public static final PropertyTag PR_IDENTITY_DISPLAY = new PropertyTag(0x3E00001F);

    public static final PropertyTag PR_IDENTITY_ENTRYID = new PropertyTag(0x3E010102);

    public static final PropertyTag PR_RESOURCE_METHODS = new PropertyTag(0x3E020003);

    public static final PropertyTag PR_RESOURCE_TYPE = new PropertyTag(0x3E030003);

    public static final PropertyTag PR_STATUS_CODE = new PropertyTag(0x3E040003);

    public static final PropertyTag PR_IDENTITY_SEARCH_KEY = new PropertyTag(0x3E050102);

    public static final PropertyTag PR_OWN_STORE_ENTRYID = new PropertyTag(0x3E060102);

    public static final PropertyTag PR_RESOURCE_PATH = new PropertyTag(0x3E07001F);

    public static final PropertyTag PR_STATUS_STRING = new PropertyTag(0x3E08001F);

    public static final PropertyTag PR_X400_DEFERRED_DELIVERY_CANCEL = new PropertyTag(0x3E09000B);

    public static final PropertyTag PR_HEADER_FOLDER_ENTRYID = new PropertyTag(0x3E0A0102);

    public static final PropertyTag PR_REMOTE_PROGRESS = new PropertyTag(0x3E0B0003);

    public static final PropertyTag PR_REMOTE_PROGRESS_TEXT = new PropertyTag(0x3E0C001F);

    public static final PropertyTag PR_REMOTE_VALIDATE_OK = new PropertyTag(0x3E0D000B);

    /**
     * Identifiers 0x3F00 through 0x3F08 run without a gap. The position and delta fields among
     * them are all 32-bit integers.
     */
    public static final PropertyTag PR_CONTROL_FLAGS = new PropertyTag(0x3F000003);

    public static final PropertyTag PR_CONTROL_STRUCTURE = new PropertyTag(0x3F010102);

    public static final PropertyTag PR_CONTROL_TYPE = new PropertyTag(0x3F020003);

    public static final PropertyTag PR_DELTAX = new PropertyTag(0x3F030003);

    public static final PropertyTag PR_DELTAY = new PropertyTag(0x3F040003);

    public static final PropertyTag PR_XPOS = new PropertyTag(0x3F050003);

    public static final PropertyTag PR_YPOS = new PropertyTag(0x3F060003);

    public static final PropertyTag PR_CONTROL_ID = new PropertyTag(0x3F070102);

    public static final PropertyTag PR_INITIAL_DETAILS_PANE = new PropertyTag(0x3F080003);

    /**
     * PR_DID, PR_SEQID and PR_DRAFTID (0x3F80 to 0x3F82) use the 64-bit type 0x0014. An int would
     * truncate them.
     */
    public static final PropertyTag PR_DID = new PropertyTag(0x3F800014);

    public static final PropertyTag PR_SEQID = new PropertyTag(0x3F810014);

    public static final PropertyTag PR_DRAFTID = new PropertyTag(0x3F820014);

    public static final PropertyTag PR_CHECK_IN_TIME = new PropertyTag(0x3F830040);

    public static final PropertyTag PR_CHECK_IN_COMMENT = new PropertyTag(0x3F84001F);

    public static final PropertyTag PR_VERSION_OP_CODE = new PropertyTag(0x3F850003);

    public static final PropertyTag PR_VERSION_OP_DATA = new PropertyTag(0x3F860102);

    public static final PropertyTag PR_VERSION_SEQUENCE_NUMBER = new PropertyTag(0x3F870003);

    /**
     * PR_ATTACH_ID is 0x3F880014, a 64-bit integer. Identifiers 0x3F89 to 0x3F8C are skipped
     * before PR_PKM_DOC_STATUS.
     */
    public static final PropertyTag PR_ATTACH_ID = new PropertyTag(0x3F880014);

    public static final PropertyTag PR_PKM_DOC_STATUS = new PropertyTag(0x3F8D001F);

    /**
     * PR_MV_PKM_OPERATION_REQ (0x3F8E), PR_MV_PKM_VERSION_LABELS (0x3F92) and
     * PR_MV_PKM_VERSION_STATUS (0x3F93) all carry the multi-valued string type 0x101F.
     */
    public static final PropertyTag PR_MV_PKM_OPERATION_REQ = new PropertyTag(0x3F8E101F);

    public static final PropertyTag PR_PKM_DOC_INTERNAL_STATE = new PropertyTag(0x3F8F001F);

    public static final PropertyTag PR_VERSIONING_FLAGS = new PropertyTag(0x3F900002);

    public static final PropertyTag PR_PKM_LAST_UNAPPROVED_VID = new PropertyTag(0x3F910102);

    public static final PropertyTag PR_MV_PKM_VERSION_LABELS = new PropertyTag(0x3F92101F);

    public static final PropertyTag PR_MV_PKM_VERSION_STATUS = new PropertyTag(0x3F93101F);

    public static final PropertyTag PR_PKM_INTERNAL_DATA = new PropertyTag(0x3F940102);

    public static final PropertyTag PR_LAST_CONFLICT = new PropertyTag(0x3FC90102);

    public static final PropertyTag PR_CONFLICT_MSG_KEY = new PropertyTag(0x3FCA0102);

    public static final PropertyTag PR_REPL_HEADER = new PropertyTag(0x3FD00102);

    public static final PropertyTag PR_REPL_STATUS = new PropertyTag(0x3FD10102);

    public static final PropertyTag PR_REPL_CHANGES = new PropertyTag(0x3FD20102);

    public static final PropertyTag PR_REPL_RGM = new PropertyTag(0x3FD30102);

    public static final PropertyTag PR_RMI = new PropertyTag(0x3FD40102);

    public static final PropertyTag PR_INTERNAL_POST_REPLY = new PropertyTag(0x3FD50102);

    public static final PropertyTag PR_NTSD_MODIFICATION_TIME = new PropertyTag(0x3FD60040);

    /**
     * PR_PREVIEW_UNREAD is 0x3FD8001F. Identifier 0x3FD7 is skipped after
     * PR_NTSD_MODIFICATION_TIME (0x3FD6).
     */
    public static final PropertyTag PR_PREVIEW_UNREAD = new PropertyTag(0x3FD8001F);

    public static final PropertyTag PR_PREVIEW = new PropertyTag(0x3FD9001F);

    public static final PropertyTag PR_ABSTRACT = new PropertyTag(0x3FDA001F);

    public static final PropertyTag PR_DL_REPORT_FLAGS = new PropertyTag(0x3FDB0003);

    public static final PropertyTag PR_BILATERAL_INFO = new PropertyTag(0x3FDC0102);

    public static final PropertyTag PR_MSG_BODY_ID = new PropertyTag(0x3FDD0003);

    public static final PropertyTag PR_INTERNET_CPID = new PropertyTag(0x3FDE0003);

    public static final PropertyTag PR_AUTO_RESPONSE_SUPPRESS = new PropertyTag(0x3FDF0003);

    /**
     * PR_ACL_TABLE and PR_ACL_DATA share identifier 0x3FE0: object 0x000D here, binary 0x0102 on
     * the next line. PR_RULES_TABLE and PR_RULES_DATA do the same at 0x3FE1. Each pair compares
     * unequal as integers because only the type words differ.
     */
    public static final PropertyTag PR_ACL_TABLE = new PropertyTag(0x3FE0000D);

    public static final PropertyTag PR_ACL_DATA = new PropertyTag(0x3FE00102);

    public static final PropertyTag PR_RULES_TABLE = new PropertyTag(0x3FE1000D);

    public static final PropertyTag PR_RULES_DATA = new PropertyTag(0x3FE10102);

    public static final PropertyTag PR_FOLDER_DESIGN_FLAGS = new PropertyTag(0x3FE20003);

    public static final PropertyTag PR_DELEGATED_BY_RULE = new PropertyTag(0x3FE3000B);

    public static final PropertyTag PR_DESIGN_IN_PROGRESS = new PropertyTag(0x3FE4000B);

    public static final PropertyTag PR_SECURE_ORIGINATION = new PropertyTag(0x3FE5000B);

    public static final PropertyTag PR_PUBLISH_IN_ADDRESS_BOOK = new PropertyTag(0x3FE6000B);

    public static final PropertyTag PR_RESOLVE_METHOD = new PropertyTag(0x3FE70003);

    public static final PropertyTag PR_ADDRESS_BOOK_DISPLAY_NAME = new PropertyTag(0x3FE8001F);

    public static final PropertyTag PR_EFORMS_LOCALE_ID = new PropertyTag(0x3FE90003);

    public static final PropertyTag PR_HAS_DAMS = new PropertyTag(0x3FEA000B);

    /**
     * PR_DEFERRED_SEND_NUMBER, PR_DEFERRED_SEND_UNITS, PR_EXPIRY_NUMBER and PR_EXPIRY_UNITS are
     * 32-bit integers, while PR_DEFERRED_SEND_TIME (0x3FEF) is a time value.
     */
    public static final PropertyTag PR_DEFERRED_SEND_NUMBER = new PropertyTag(0x3FEB0003);

    public static final PropertyTag PR_DEFERRED_SEND_UNITS = new PropertyTag(0x3FEC0003);

    public static final PropertyTag PR_EXPIRY_NUMBER = new PropertyTag(0x3FED0003);

    public static final PropertyTag PR_EXPIRY_UNITS = new PropertyTag(0x3FEE0003);

    public static final PropertyTag PR_DEFERRED_SEND_TIME = new PropertyTag(0x3FEF0040);

    public static final PropertyTag PR_CONFLICT_ENTRYID = new PropertyTag(0x3FF00102);

    public static final PropertyTag PR_MESSAGE_LOCALE_ID = new PropertyTag(0x3FF10003);

    public static final PropertyTag PR_RULE_TRIGGER_HISTORY = new PropertyTag(0x3FF20102);

    public static final PropertyTag PR_MOVE_TO_STORE_ENTRYID = new PropertyTag(0x3FF30102);

    public static final PropertyTag PR_MOVE_TO_FOLDER_ENTRYID = new PropertyTag(0x3FF40102);

    public static final PropertyTag PR_STORAGE_QUOTA_LIMIT = new PropertyTag(0x3FF50003);

    public static final PropertyTag PR_EXCESS_STORAGE_USED = new PropertyTag(0x3FF60003);

    public static final PropertyTag PR_SVR_GENERATING_QUOTA_MSG = new PropertyTag(0x3FF7001F);

    public static final PropertyTag PR_CREATOR_NAME = new PropertyTag(0x3FF8001F);

    public static final PropertyTag PR_CREATOR_ENTRYID = new PropertyTag(0x3FF90102);

    /**
     * 0x10810003 here and 0x10820040 on the next field repeat exactly the integers of
     * PR_ACTION_FLAG and PR_ACTION_DATE declared near 0x1080. These fields sit among the 0x3FF_
     * identifiers, so their place in the source does not reflect their value.
     */
    public static final PropertyTag PR_LAST_VERB_EXECUTED = new PropertyTag(0x10810003);

    public static final PropertyTag PR_LAST_VERB_EXECUTION_TIME = new PropertyTag(0x10820040);

    public static final PropertyTag PR_LAST_MODIFIER_NAME = new PropertyTag(0x3FFA001F);

    public static final PropertyTag PR_LAST_MODIFIER_ENTRYID = new PropertyTag(0x3FFB0102);

    public static final PropertyTag PR_REPLY_RECIPIENT_SMTP_PROXIES = new PropertyTag(0x3FFC001F);

    public static final PropertyTag PR_MESSAGE_CODEPAGE = new PropertyTag(0x3FFD0003);

    public static final PropertyTag PR_EXTENDED_ACL_DATA = new PropertyTag(0x3FFE0102);

    /**
     * PR_FROM_I_HAVE (0x3FFF000B) closes the run that started at 0x3FC9. The next field begins at
     * 0x4000.
     */
    public static final PropertyTag PR_FROM_I_HAVE = new PropertyTag(0x3FFF000B);

    /**
     * Identifiers 0x4000 through 0x4017 run without a gap except at 0x4008. All are 32-bit
     * (0x0003) except PR_NEW_FX_FOLDER (0x40110102), which is binary.
     */
    public static final PropertyTag PR_NEW_ATTACH = new PropertyTag(0x40000003);

    public static final PropertyTag PR_START_EMBED = new PropertyTag(0x40010003);

    public static final PropertyTag PR_END_EMBED = new PropertyTag(0x40020003);

    public static final PropertyTag PR_START_RECIP = new PropertyTag(0x40030003);

    public static final PropertyTag PR_END_RECIP = new PropertyTag(0x40040003);

    public static final PropertyTag PR_END_CC_RECIP = new PropertyTag(0x40050003);

    public static final PropertyTag PR_END_BCC_RECIP = new PropertyTag(0x40060003);

    public static final PropertyTag PR_END_P1_RECIP = new PropertyTag(0x40070003);

    public static final PropertyTag PR_START_TOP_FLD = new PropertyTag(0x40090003);

    public static final PropertyTag PR_START_SUB_FLD = new PropertyTag(0x400A0003);

    public static final PropertyTag PR_END_FOLDER = new PropertyTag(0x400B0003);

    public static final PropertyTag PR_START_MESSAGE = new PropertyTag(0x400C0003);

    public static final PropertyTag PR_END_MESSAGE = new PropertyTag(0x400D0003);

    public static final PropertyTag PR_END_ATTACH = new PropertyTag(0x400E0003);

    public static final PropertyTag PR_EC_WARNING = new PropertyTag(0x400F0003);

    public static final PropertyTag PR_START_FAI_MSG = new PropertyTag(0x40100003);

    public static final PropertyTag PR_NEW_FX_FOLDER = new PropertyTag(0x40110102);

    public static final PropertyTag PR_INCR_SYNC_CHG = new PropertyTag(0x40120003);

    public static final PropertyTag PR_INCR_SYNC_DEL = new PropertyTag(0x40130003);

    public static final PropertyTag PR_INCR_SYNC_END = new PropertyTag(0x40140003);

    public static final PropertyTag PR_INCR_SYNC_MSG = new PropertyTag(0x40150003);

    public static final PropertyTag PR_FX_DEL_PROP = new PropertyTag(0x40160003);

    public static final PropertyTag PR_IDSET_GIVEN = new PropertyTag(0x40170003);

    /**
     * The ..._FLAGS fields from 0x4019 to 0x4020 are all 32-bit integers. Identifier 0x4018 is
     * skipped.
     */
    public static final PropertyTag PR_SENDER_FLAGS = new PropertyTag(0x40190003);

    public static final PropertyTag PR_SENT_REPRESENTING_FLAGS = new PropertyTag(0x401A0003);

    public static final PropertyTag PR_RCVD_BY_FLAGS = new PropertyTag(0x401B0003);

    public static final PropertyTag PR_RCVD_REPRESENTING_FLAGS = new PropertyTag(0x401C0003);

    public static final PropertyTag PR_ORIGINAL_SENDER_FLAGS = new PropertyTag(0x401D0003);

    public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_FLAGS = new PropertyTag(0x401E0003);

    public static final PropertyTag PR_REPORT_FLAGS = new PropertyTag(0x401F0003);

    public static final PropertyTag PR_READ_RECEIPT_FLAGS = new PropertyTag(0x40200003);

    public static final PropertyTag PR_SOFT_DELETES = new PropertyTag(0x4021000B);

    /**
     * PR_MESSAGE_SUBMISSION_ID_FROM_CLIENT is 0x402C0102, a different identifier from
     * PR_MESSAGE_SUBMISSION_ID (0x0047), so the two tags compare unequal.
     */
    public static final PropertyTag PR_MESSAGE_SUBMISSION_ID_FROM_CLIENT = new PropertyTag(0x402C0102);

    public static final PropertyTag PR_SENDER_SIMPLE_DISP_NAME = new PropertyTag(0x4030001F);

    public static final PropertyTag PR_SENT_REPRESENTING_SIMPLE_DISP_NAME = new PropertyTag(0x4031001F);

    public static final PropertyTag PR_CREATOR_SIMPLE_DISP_NAME = new PropertyTag(0x4038001F);

    public static final PropertyTag PR_ORG_ADDR_TYPE = new PropertyTag(0x403D001F);

    public static final PropertyTag PR_ORG_EMAIL_ADDR = new PropertyTag(0x403E001F);

    public static final PropertyTag PR_CREATOR_FLAGS = new PropertyTag(0x40590003);

    public static final PropertyTag PR_MODIFIER_FLAGS = new PropertyTag(0x405A0003);

    public static final PropertyTag PR_ORIGINATOR_FLAGS = new PropertyTag(0x405B0003);

    public static final PropertyTag PR_REPORT_DESTINATION_FLAGS = new PropertyTag(0x405C0003);

    public static final PropertyTag PR_ORIGINAL_AUTHOR_FLAGS = new PropertyTag(0x405D0003);

    public static final PropertyTag PR_ORIGINATOR_SEARCH_KEY = new PropertyTag(0x40610102);

    public static final PropertyTag PR_REPORT_DESTINATION_SEARCH_KEY = new PropertyTag(0x40640102);

    public static final PropertyTag PR_ER_FLAG = new PropertyTag(0x40650003);

    /**
     * PR_INTERNET_SUBJECT and PR_INTERNET_SENT_REPRESENTING_NAME use the binary type 0x0102, not
     * the string type of PR_SUBJECT (0x0037001F) or PR_SENT_REPRESENTING_NAME (0x0042001F). Their
     * values are bytes, and this class attaches no character set to them.
     */
    public static final PropertyTag PR_INTERNET_SUBJECT = new PropertyTag(0x40680102);

    public static final PropertyTag PR_INTERNET_SENT_REPRESENTING_NAME = new PropertyTag(0x40690102);

    /**
     * PR_INET_MAIL_OVERRIDE_FORMAT (0x5902), PR_MSG_EDITOR_FORMAT (0x5909) and PR_DOTSTUFF_STATE
     * (0x6001) stand alone. No neighbouring identifiers are declared around them.
     */
    public static final PropertyTag PR_INET_MAIL_OVERRIDE_FORMAT = new PropertyTag(0x59020003);

    public static final PropertyTag PR_MSG_EDITOR_FORMAT = new PropertyTag(0x59090003);

    public static final PropertyTag PR_DOTSTUFF_STATE = new PropertyTag(0x60010003);

    /**
     * PR_RULE_SERVER_RULE_ID is a 64-bit integer (0x65A00014), like PR_RULE_ID (0x66740014)
     * further on.
     */
    public static final PropertyTag PR_RULE_SERVER_RULE_ID = new PropertyTag(0x65A00014);

    public static final PropertyTag PR_REPLY_TEMPLATE_ID = new PropertyTag(0x65C20102);

    /**
     * Identifiers 0x65E0 through 0x65F5 run without a gap, each used once.
     */
    public static final PropertyTag PR_SOURCE_KEY = new PropertyTag(0x65E00102);

    public static final PropertyTag PR_PARENT_SOURCE_KEY = new PropertyTag(0x65E10102);

    public static final PropertyTag PR_CHANGE_KEY = new PropertyTag(0x65E20102);

    public static final PropertyTag PR_PREDECESSOR_CHANGE_LIST = new PropertyTag(0x65E30102);

    public static final PropertyTag PR_SYNCHRONIZE_FLAGS = new PropertyTag(0x65E40003);

    public static final PropertyTag PR_AUTO_ADD_NEW_SUBS = new PropertyTag(0x65E5000B);

    public static final PropertyTag PR_NEW_SUBS_GET_AUTO_ADD = new PropertyTag(0x65E6000B);

    public static final PropertyTag PR_MESSAGE_SITE_NAME = new PropertyTag(0x65E7001F);

    public static final PropertyTag PR_MESSAGE_PROCESSED = new PropertyTag(0x65E8000B);

    public static final PropertyTag PR_RULE_MSG_STATE = new PropertyTag(0x65E90003);

    public static final PropertyTag PR_RULE_MSG_USER_FLAGS = new PropertyTag(0x65EA0003);

    public static final PropertyTag PR_RULE_MSG_PROVIDER = new PropertyTag(0x65EB001F);

    public static final PropertyTag PR_RULE_MSG_NAME = new PropertyTag(0x65EC001F);

    public static final PropertyTag PR_RULE_MSG_LEVEL = new PropertyTag(0x65ED0003);

    public static final PropertyTag PR_RULE_MSG_PROVIDER_DATA = new PropertyTag(0x65EE0102);

    public static final PropertyTag PR_RULE_MSG_ACTIONS = new PropertyTag(0x65EF0102);

    public static final PropertyTag PR_RULE_MSG_CONDITION = new PropertyTag(0x65F00102);

    public static final PropertyTag PR_RULE_MSG_CONDITION_LCID = new PropertyTag(0x65F10003);

    public static final PropertyTag PR_RULE_MSG_VERSION = new PropertyTag(0x65F20002);

    public static final PropertyTag PR_RULE_MSG_SEQUENCE = new PropertyTag(0x65F30003);

    public static final PropertyTag PR_PREVENT_MSG_CREATE = new PropertyTag(0x65F4000B);

    /**
     * PR_IMAP_INTERNAL_DATE is 0x65F50040, a time value despite being named a date.
     */
    public static final PropertyTag PR_IMAP_INTERNAL_DATE = new PropertyTag(0x65F50040);

    public static final PropertyTag PR_PROFILE_VERSION = new PropertyTag(0x66000003);

    public static final PropertyTag PR_PROFILE_CONFIG_FLAGS = new PropertyTag(0x66010003);

    public static final PropertyTag PR_PROFILE_HOME_SERVER = new PropertyTag(0x6602001F);

    public static final PropertyTag PR_PROFILE_USER = new PropertyTag(0x6603001F);

    public static final PropertyTag PR_PROFILE_CONNECT_FLAGS = new PropertyTag(0x66040003);

    public static final PropertyTag PR_PROFILE_TRANSPORT_FLAGS = new PropertyTag(0x66050003);

    public static final PropertyTag PR_PROFILE_UI_STATE = new PropertyTag(0x66060003);

    public static final PropertyTag PR_PROFILE_UNRESOLVED_NAME = new PropertyTag(0x6607001F);

    public static final PropertyTag PR_PROFILE_UNRESOLVED_SERVER = new PropertyTag(0x6608001F);

    /**
     * PR_PROFILE_OPEN_FLAGS (0x66090003) and PR_PROFILE_BINDING_ORDER (0x6609001F) share
     * identifier 0x6609 with different types. The same happens at 0x6618, 0x6619 and 0x6623 below.
     * Comparing identifiers alone (value >>> 16) would merge each of these pairs, so only the full
     * integer separates them.
     */
    public static final PropertyTag PR_PROFILE_OPEN_FLAGS = new PropertyTag(0x66090003);

    public static final PropertyTag PR_PROFILE_BINDING_ORDER = new PropertyTag(0x6609001F);

    public static final PropertyTag PR_PROFILE_TYPE = new PropertyTag(0x660A0003);

    public static final PropertyTag PR_PROFILE_MAILBOX = new PropertyTag(0x660B001F);

    public static final PropertyTag PR_PROFILE_SERVER = new PropertyTag(0x660C001F);

    public static final PropertyTag PR_PROFILE_MAX_RESTRICT = new PropertyTag(0x660D0003);

    public static final PropertyTag PR_PROFILE_AB_FILES_PATH = new PropertyTag(0x660E001F);

    public static final PropertyTag PR_PROFILE_FAVFLD_DISPLAY_NAME = new PropertyTag(0x660F001F);

    public static final PropertyTag PR_PROFILE_OFFLINE_STORE_PATH = new PropertyTag(0x6610001F);

    public static final PropertyTag PR_PROFILE_OFFLINE_INFO = new PropertyTag(0x66110102);

    public static final PropertyTag PR_PROFILE_HOME_SERVER_DN = new PropertyTag(0x6612001F);

    public static final PropertyTag PR_PROFILE_HOME_SERVER_ADDRS = new PropertyTag(0x6613101F);

    public static final PropertyTag PR_PROFILE_SERVER_DN = new PropertyTag(0x6614001F);

    public static final PropertyTag PR_PROFILE_FAVFLD_COMMENT = new PropertyTag(0x6615001F);

    public static final PropertyTag PR_PROFILE_ALLPUB_DISPLAY_NAME = new PropertyTag(0x6616001F);

    public static final PropertyTag PR_PROFILE_ALLPUB_COMMENT = new PropertyTag(0x6617001F);

    /**
     * PR_DISABLE_WINSOCK (0x66180003, 32-bit) and PR_IN_TRANSIT (0x6618000B, boolean) differ only
     * in the type word. Their integers differ by 8.
     */
    public static final PropertyTag PR_DISABLE_WINSOCK = new PropertyTag(0x66180003);

    public static final PropertyTag PR_IN_TRANSIT = new PropertyTag(0x6618000B);

    /**
     * PR_PROFILE_AUTH_PACKAGE (0x66190003, 32-bit) and PR_USER_ENTRYID (0x66190102, binary) share
     * identifier 0x6619.
     */
    public static final PropertyTag PR_PROFILE_AUTH_PACKAGE = new PropertyTag(0x66190003);

    public static final PropertyTag PR_USER_ENTRYID = new PropertyTag(0x66190102);

    public static final PropertyTag PR_USER_NAME = new PropertyTag(0x661A001F);

    public static final PropertyTag PR_MAILBOX_OWNER_ENTRYID = new PropertyTag(0x661B0102);

    public static final PropertyTag PR_MAILBOX_OWNER_NAME = new PropertyTag(0x661C001F);

    public static final PropertyTag PR_OOF_STATE = new PropertyTag(0x661D000B);

    public static final PropertyTag PR_SCHEDULE_FOLDER_ENTRYID = new PropertyTag(0x661E0102);

    public static final PropertyTag PR_IPM_DAF_ENTRYID = new PropertyTag(0x661F0102);

    public static final PropertyTag PR_NON_IPM_SUBTREE_ENTRYID = new PropertyTag(0x66200102);

    public static final PropertyTag PR_EFORMS_REGISTRY_ENTRYID = new PropertyTag(0x66210102);

    public static final PropertyTag PR_SPLUS_FREE_BUSY_ENTRYID = new PropertyTag(0x66220102);

    /**
     * PR_HIERARCHY_SERVER (0x6623001F, string) and PR_OFFLINE_ADDRBOOK_ENTRYID (0x66230102,
     * binary) share identifier 0x6623.
     */
    public static final PropertyTag PR_HIERARCHY_SERVER = new PropertyTag(0x6623001F);

    public static final PropertyTag PR_OFFLINE_ADDRBOOK_ENTRYID = new PropertyTag(0x66230102);

    public static final PropertyTag PR_EFORMS_FOR_LOCALE_ENTRYID = new PropertyTag(0x66240102);

    public static final PropertyTag PR_FREE_BUSY_FOR_LOCAL_SITE_ENTRYID = new PropertyTag(0x66250102);

    public static final PropertyTag PR_ADDRBOOK_FOR_LOCAL_SITE_ENTRYID = new PropertyTag(0x66260102);

    public static final PropertyTag PR_OFFLINE_MESSAGE_ENTRYID = new PropertyTag(0x66270102);

    public static final PropertyTag PR_GW_MTSIN_ENTRYID = new PropertyTag(0x66280102);

    public static final PropertyTag PR_GW_MTSOUT_ENTRYID = new PropertyTag(0x66290102);

    public static final PropertyTag PR_TRANSFER_ENABLED = new PropertyTag(0x662A000B);

    public static final PropertyTag PR_TEST_LINE_SPEED = new PropertyTag(0x662B0102);

    /**
     * Object-typed fields (0x000D) cluster here at 0x662C through 0x662F, with PR_CHANGE_ADVISOR
     * at 0x6634.
     */
    public static final PropertyTag PR_HIERARCHY_SYNCHRONIZER = new PropertyTag(0x662C000D);

    public static final PropertyTag PR_CONTENTS_SYNCHRONIZER = new PropertyTag(0x662D000D);

    public static final PropertyTag PR_COLLECTOR = new PropertyTag(0x662E000D);

    public static final PropertyTag PR_FAST_TRANSFER = new PropertyTag(0x662F000D);

    public static final PropertyTag PR_IPM_FAVORITES_ENTRYID = new PropertyTag(0x66300102);

    public static final PropertyTag PR_IPM_PUBLIC_FOLDERS_ENTRYID = new PropertyTag(0x66310102);

    public static final PropertyTag PR_STORE_OFFLINE = new PropertyTag(0x6632000B);

    public static final PropertyTag PR_CHANGE_ADVISOR = new PropertyTag(0x6634000D);

    public static final PropertyTag PR_FAVORITES_DEFAULT_NAME = new PropertyTag(0x6635001F);

    public static final PropertyTag PR_SYS_CONFIG_FOLDER_ENTRYID = new PropertyTag(0x66360102);

    public static final PropertyTag PR_CHANGE_NOTIFICATION_GUID = new PropertyTag(0x66370048);

    public static final PropertyTag PR_FOLDER_CHILD_COUNT = new PropertyTag(0x66380003);

    public static final PropertyTag PR_RIGHTS = new PropertyTag(0x66390003);

    public static final PropertyTag PR_HAS_RULES = new PropertyTag(0x663A000B);

    public static final PropertyTag PR_ADDRESS_BOOK_ENTRYID = new PropertyTag(0x663B0102);

    public static final PropertyTag PR_PUBLIC_FOLDER_ENTRYID = new PropertyTag(0x663C0102);

    public static final PropertyTag PR_OFFLINE_FLAGS = new PropertyTag(0x663D0003);

    public static final PropertyTag PR_HIERARCHY_CHANGE_NUM = new PropertyTag(0x663E0003);

    public static final PropertyTag PR_HAS_MODERATOR_RULES = new PropertyTag(0x663F000B);

    public static final PropertyTag PR_DELETED_MSG_COUNT = new PropertyTag(0x66400003);

    public static final PropertyTag PR_DELETED_FOLDER_COUNT = new PropertyTag(0x66410003);

    public static final PropertyTag PR_OLDEST_DELETED_ON = new PropertyTag(0x66420040);

    public static final PropertyTag PR_DELETED_ASSOC_MSG_COUNT = new PropertyTag(0x66430003);

    public static final PropertyTag PR_REPLICA_SERVER = new PropertyTag(0x6644001F);

    public static final PropertyTag PR_CLIENT_ACTIONS = new PropertyTag(0x66450102);

    public static final PropertyTag PR_DAM_ORIGINAL_ENTRYID = new PropertyTag(0x66460102);

    public static final PropertyTag PR_DAM_BACK_PATCHED = new PropertyTag(0x6647000B);

    public static final PropertyTag PR_RULE_ERROR = new PropertyTag(0x66480003);

    public static final PropertyTag PR_RULE_ACTION_TYPE = new PropertyTag(0x66490003);

    public static final PropertyTag PR_HAS_NAMED_PROPERTIES = new PropertyTag(0x664A000B);

    /**
     * PR_REPLICA_VERSION is 0x664B0014, a 64-bit integer. Identifiers 0x664C to 0x664F are skipped
     * before PR_RULE_ACTION_NUMBER.
     */
    public static final PropertyTag PR_REPLICA_VERSION = new PropertyTag(0x664B0014);

    public static final PropertyTag PR_RULE_ACTION_NUMBER = new PropertyTag(0x66500003);

    public static final PropertyTag PR_RULE_FOLDER_ENTRYID = new PropertyTag(0x66510102);

    public static final PropertyTag PR_ACTIVE_USER_ENTRYID = new PropertyTag(0x66520102);

    public static final PropertyTag PR_X400_ENVELOPE_TYPE = new PropertyTag(0x66530003);

    public static final PropertyTag PR_MSG_FOLD_TIME = new PropertyTag(0x66540040);

    public static final PropertyTag PR_ICS_CHANGE_KEY = new PropertyTag(0x66550102);

    public static final PropertyTag PR_GW_ADMIN_OPERATIONS = new PropertyTag(0x66580003);

    public static final PropertyTag PR_INTERNET_CONTENT = new PropertyTag(0x66590102);

    public static final PropertyTag PR_HAS_ATTACH_FROM_IMAIL = new PropertyTag(0x665A000B);

    public static final PropertyTag PR_ORIGINATOR_NAME = new PropertyTag(0x665B001F);

    public static final PropertyTag PR_ORIGINATOR_ADDR = new PropertyTag(0x665C001F);

    public static final PropertyTag PR_ORIGINATOR_ADDRTYPE = new PropertyTag(0x665D001F);

    public static final PropertyTag PR_ORIGINATOR_ENTRYID = new PropertyTag(0x665E0102);

    public static final PropertyTag PR_ARRIVAL_TIME = new PropertyTag(0x665F0040);

    public static final PropertyTag PR_TRACE_INFO = new PropertyTag(0x66600102);

    public static final PropertyTag PR_SUBJECT_TRACE_INFO = new PropertyTag(0x66610102);

    public static final PropertyTag PR_RECIPIENT_NUMBER = new PropertyTag(0x66620003);

    public static final PropertyTag PR_MTS_SUBJECT_ID = new PropertyTag(0x66630102);

    public static final PropertyTag PR_REPORT_DESTINATION_NAME = new PropertyTag(0x6664001F);

    public static final PropertyTag PR_REPORT_DESTINATION_ENTRYID = new PropertyTag(0x66650102);

    public static final PropertyTag PR_CONTENT_SEARCH_KEY = new PropertyTag(0x66660102);

    public static final PropertyTag PR_FOREIGN_ID = new PropertyTag(0x66670102);

    public static final PropertyTag PR_FOREIGN_REPORT_ID = new PropertyTag(0x66680102);

    public static final PropertyTag PR_FOREIGN_SUBJECT_ID = new PropertyTag(0x66690102);

    public static final PropertyTag PR_INTERNAL_TRACE_INFO = new PropertyTag(0x666A0102);

    public static final PropertyTag PR_PROMOTE_PROP_ID_LIST = new PropertyTag(0x666B0102);

    public static final PropertyTag PR_IN_CONFLICT = new PropertyTag(0x666C000B);

    public static final PropertyTag PR_LONGTERM_ENTRYID_FROM_TABLE = new PropertyTag(0x66700102);

    /**
     * PR_MEMBER_ID (0x6671) is a 64-bit integer, while PR_MEMBER_RIGHTS (0x6673) is 32-bit. Mixing
     * the two in one numeric holder needs a long.
     */
    public static final PropertyTag PR_MEMBER_ID = new PropertyTag(0x66710014);

    public static final PropertyTag PR_MEMBER_NAME = new PropertyTag(0x6672001F);

    public static final PropertyTag PR_MEMBER_RIGHTS = new PropertyTag(0x66730003);

    public static final PropertyTag PR_RULE_ID = new PropertyTag(0x66740014);

    public static final PropertyTag PR_RULE_IDS = new PropertyTag(0x66750102);

    public static final PropertyTag PR_RULE_SEQUENCE = new PropertyTag(0x66760003);

    public static final PropertyTag PR_RULE_STATE = new PropertyTag(0x66770003);

    public static final PropertyTag PR_RULE_USER_FLAGS = new PropertyTag(0x66780003);

    /**
     * Type word 0x00FD is MAPI's restriction type, a structured condition and not a scalar. Type
     * word 0x00FE on PR_RULE_ACTIONS is MAPI's rule-actions type. Neither value is a plain
     * integer, string or byte array.
     */
    public static final PropertyTag PR_RULE_CONDITION = new PropertyTag(0x667900FD);

    public static final PropertyTag PR_PROFILE_MOAB = new PropertyTag(0x667B001F);

    public static final PropertyTag PR_PROFILE_MOAB_GUID = new PropertyTag(0x667C001F);

    public static final PropertyTag PR_PROFILE_MOAB_SEQ = new PropertyTag(0x667D0003);

    /**
     * PR_IMPLIED_RESTRICTIONS is 0x667F1102, multi-valued binary. It is not the restriction type
     * 0x00FD used by PR_RULE_CONDITION.
     */
    public static final PropertyTag PR_IMPLIED_RESTRICTIONS = new PropertyTag(0x667F1102);

    public static final PropertyTag PR_RULE_ACTIONS = new PropertyTag(0x668000FE);

    public static final PropertyTag PR_RULE_PROVIDER = new PropertyTag(0x6681001F);

    public static final PropertyTag PR_RULE_NAME = new PropertyTag(0x6682001F);

    public static final PropertyTag PR_RULE_LEVEL = new PropertyTag(0x66830003);

    public static final PropertyTag PR_RULE_PROVIDER_DATA = new PropertyTag(0x66840102);

    /**
     * PR_LAST_FULL_BACKUP is 0x66850040, a time value.
     */
    public static final PropertyTag PR_LAST_FULL_BACKUP = new PropertyTag(0x66850040);

    public static final PropertyTag PR_PROFILE_ADDR_INFO = new PropertyTag(0x66870102);

    public static final PropertyTag PR_PROFILE_OPTIONS_DATA = new PropertyTag(0x66890102);

    public static final PropertyTag PR_EVENTS_ROOT_FOLDER_ENTRYID = new PropertyTag(0x668A0102);

    /**
     * Same integer 0x668A0102 as PR_EVENTS_ROOT_FOLDER_ENTRYID on the field above.
     */
    public static final PropertyTag PR_NNTP_ARTICLE_FOLDER_ENTRYID = new PropertyTag(0x668A0102);

    public static final PropertyTag PR_NNTP_CONTROL_FOLDER_ENTRYID = new PropertyTag(0x668B0102);

    public static final PropertyTag PR_NEWSGROUP_ROOT_FOLDER_ENTRYID = new PropertyTag(0x668C0102);

    public static final PropertyTag PR_INBOUND_NEWSFEED_DN = new PropertyTag(0x668D001F);

    public static final PropertyTag PR_OUTBOUND_NEWSFEED_DN = new PropertyTag(0x668E001F);

    public static final PropertyTag PR_DELETED_ON = new PropertyTag(0x668F0040);

    public static final PropertyTag PR_REPLICATION_STYLE = new PropertyTag(0x66900003);

    public static final PropertyTag PR_REPLICATION_SCHEDULE = new PropertyTag(0x66910102);

    public static final PropertyTag PR_REPLICATION_MESSAGE_PRIORITY = new PropertyTag(0x66920003);

    public static final PropertyTag PR_OVERALL_MSG_AGE_LIMIT = new PropertyTag(0x66930003);

    public static final PropertyTag PR_REPLICATION_ALWAYS_INTERVAL = new PropertyTag(0x66940003);

    public static final PropertyTag PR_REPLICATION_MSG_SIZE = new PropertyTag(0x66950003);

    public static final PropertyTag PR_IS_NEWSGROUP_ANCHOR = new PropertyTag(0x6696000B);

    public static final PropertyTag PR_IS_NEWSGROUP = new PropertyTag(0x6697000B);

    public static final PropertyTag PR_REPLICA_LIST = new PropertyTag(0x66980102);

    public static final PropertyTag PR_OVERALL_AGE_LIMIT = new PropertyTag(0x66990003);

    public static final PropertyTag PR_INTERNET_CHARSET = new PropertyTag(0x669A001F);

    /**
     * The three ..._SIZE_EXTENDED fields at 0x669B to 0x669D use the 64-bit type 0x0014.
     */
    public static final PropertyTag PR_DELETED_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669B0014);

    public static final PropertyTag PR_DELETED_NORMAL_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669C0014);

    public static final PropertyTag PR_DELETED_ASSOC_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669D0014);

    public static final PropertyTag PR_SECURE_IN_SITE = new PropertyTag(0x669E000B);

    public static final PropertyTag PR_NT_USER_NAME = new PropertyTag(0x66A0001F);

    public static final PropertyTag PR_LOCALE_ID = new PropertyTag(0x66A10003);

    public static final PropertyTag PR_LAST_LOGON_TIME = new PropertyTag(0x66A20040);

    public static final PropertyTag PR_LAST_LOGOFF_TIME = new PropertyTag(0x66A30040);

    public static final PropertyTag PR_STORAGE_LIMIT_INFORMATION = new PropertyTag(0x66A40003);

    public static final PropertyTag PR_NEWSGROUP_COMPONENT = new PropertyTag(0x66A5001F);

    public static final PropertyTag PR_NEWSFEED_INFO = new PropertyTag(0x66A60102);

    public static final PropertyTag PR_INTERNET_NEWSGROUP_NAME = new PropertyTag(0x66A7001F);

    public static final PropertyTag PR_FOLDER_FLAGS = new PropertyTag(0x66A80003);

    public static final PropertyTag PR_LAST_ACCESS_TIME = new PropertyTag(0x66A90040);

    public static final PropertyTag PR_RESTRICTION_COUNT = new PropertyTag(0x66AA0003);

    public static final PropertyTag PR_CATEG_COUNT = new PropertyTag(0x66AB0003);

    public static final PropertyTag PR_CACHED_COLUMN_COUNT = new PropertyTag(0x66AC0003);

    public static final PropertyTag PR_NORMAL_MSG_W_ATTACH_COUNT = new PropertyTag(0x66AD0003);

    public static final PropertyTag PR_ASSOC_MSG_W_ATTACH_COUNT = new PropertyTag(0x66AE0003);

    public static final PropertyTag PR_RECIPIENT_ON_NORMAL_MSG_COUNT = new PropertyTag(0x66AF0003);

    public static final PropertyTag PR_RECIPIENT_ON_ASSOC_MSG_COUNT = new PropertyTag(0x66B00003);

    public static final PropertyTag PR_ATTACH_ON_NORMAL_MSG_COUNT = new PropertyTag(0x66B10003);

    public static final PropertyTag PR_ATTACH_ON_ASSOC_MSG_COUNT = new PropertyTag(0x66B20003);

    public static final PropertyTag PR_NORMAL_MESSAGE_SIZE = new PropertyTag(0x66B30003);

    /**
     * PR_NORMAL_MESSAGE_SIZE and its _EXTENDED form share identifier 0x66B3 (32-bit, then 64-bit).
     * PR_ASSOC_MESSAGE_SIZE and its _EXTENDED form do the same at 0x66B4. In each pair the
     * integers differ by 17.
     */
    public static final PropertyTag PR_NORMAL_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x66B30014);

    public static final PropertyTag PR_ASSOC_MESSAGE_SIZE = new PropertyTag(0x66B40003);

    public static final PropertyTag PR_ASSOC_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x66B40014);

    public static final PropertyTag PR_FOLDER_PATHNAME = new PropertyTag(0x66B5001F);

    public static final PropertyTag PR_OWNER_COUNT = new PropertyTag(0x66B60003);

    public static final PropertyTag PR_CONTACT_COUNT = new PropertyTag(0x66B70003);

    /**
     * PR_CODE_PAGE_ID is 0x66C30003. Identifiers 0x66B8 through 0x66C2 have no field here.
     */
    public static final PropertyTag PR_CODE_PAGE_ID = new PropertyTag(0x66C30003);

    public static final PropertyTag PR_RETENTION_AGE_LIMIT = new PropertyTag(0x66C40003);

    public static final PropertyTag PR_DISABLE_PERUSER_READ = new PropertyTag(0x66C5000B);

    public static final PropertyTag PR_INTERNET_PARSE_STATE = new PropertyTag(0x66C60102);

    public static final PropertyTag PR_INTERNET_MESSAGE_INFO = new PropertyTag(0x66C70102);

    public static final PropertyTag PR_PST_PATH = new PropertyTag(0x6700001F);

    public static final PropertyTag PR_PST_REMEMBER_PW = new PropertyTag(0x6701000B);

    /**
     * PR_OST_ENCRYPTION and PR_PST_ENCRYPTION on the next line are both 0x67020003.
     */
    public static final PropertyTag PR_OST_ENCRYPTION = new PropertyTag(0x67020003);

    public static final PropertyTag PR_PST_ENCRYPTION = new PropertyTag(0x67020003);

    public static final PropertyTag PR_PST_PW_SZ_OLD = new PropertyTag(0x6703001F);

    public static final PropertyTag PR_PST_PW_SZ_NEW = new PropertyTag(0x6704001F);

    public static final PropertyTag PR_SORT_LOCALE_ID = new PropertyTag(0x67050003);

    public static final PropertyTag PR_URL_NAME = new PropertyTag(0x6707001F);

    public static final PropertyTag PR_LOCAL_COMMIT_TIME = new PropertyTag(0x67090040);

    public static final PropertyTag PR_LOCAL_COMMIT_TIME_MAX = new PropertyTag(0x670A0040);

    public static final PropertyTag PR_DELETED_COUNT_TOTAL = new PropertyTag(0x670B0003);

    /**
     * PR_AUTO_RESET is 0x670C0048, the GUID type, not a boolean.
     */
    public static final PropertyTag PR_AUTO_RESET = new PropertyTag(0x670C0048);

    public static final PropertyTag PR_URL_COMP_NAME_HASH = new PropertyTag(0x67100003);

    /**
     * The PR_MSG_FOLDER_TEMPLATE_RES_* fields from 0x6711 to 0x671B mix 32-bit, boolean, binary
     * and string types. PR_RANK (0x6712) sits inside the run.
     */
    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_2 = new PropertyTag(0x67110003);

    public static final PropertyTag PR_RANK = new PropertyTag(0x67120003);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_4 = new PropertyTag(0x6713000B);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_5 = new PropertyTag(0x6714000B);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_6 = new PropertyTag(0x6715000B);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_7 = new PropertyTag(0x67160102);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_8 = new PropertyTag(0x67170102);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_9 = new PropertyTag(0x67180102);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_10 = new PropertyTag(0x6719001F);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_11 = new PropertyTag(0x671A001F);

    public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_12 = new PropertyTag(0x671B001F);

    public static final PropertyTag PR_PF_PLATINUM_HOME_MDB = new PropertyTag(0x671E000B);

    public static final PropertyTag PR_PF_PROXY_REQUIRED = new PropertyTag(0x671F000B);

    public static final PropertyTag PR_INTERNET_FREE_DOC_INFO = new PropertyTag(0x67200102);

    public static final PropertyTag PR_PF_OVER_HARD_QUOTA_LIMIT = new PropertyTag(0x67210003);

    public static final PropertyTag PR_PF_MSG_SIZE_LIMIT = new PropertyTag(0x67220003);

    public static final PropertyTag PR_CONNECTION_MODULUS = new PropertyTag(0x67430003);

    public static final PropertyTag PR_DELIVER_TO_DN = new PropertyTag(0x6744001F);

    public static final PropertyTag PR_MIME_SIZE = new PropertyTag(0x67460003);

    public static final PropertyTag PR_FILE_SIZE_EXTENDED = new PropertyTag(0x67470014);

    /**
     * PR_FID through PR_ADDRBOOK_MID (0x6748 to 0x674F) use the 64-bit type 0x0014, except
     * PR_INSTANCE_NUM (0x674E), which is 32-bit. PR_FILE_SIZE_EXTENDED (0x6747) is also 64-bit.
     */
    public static final PropertyTag PR_FID = new PropertyTag(0x67480014);

    public static final PropertyTag PR_PARENT_FID = new PropertyTag(0x67490014);

    public static final PropertyTag PR_MID = new PropertyTag(0x674A0014);

    public static final PropertyTag PR_CATEG_ID = new PropertyTag(0x674B0014);

    public static final PropertyTag PR_PARENT_CATEG_ID = new PropertyTag(0x674C0014);

    public static final PropertyTag PR_INST_ID = new PropertyTag(0x674D0014);

    public static final PropertyTag PR_INSTANCE_NUM = new PropertyTag(0x674E0003);

    public static final PropertyTag PR_ADDRBOOK_MID = new PropertyTag(0x674F0014);

    public static final PropertyTag PR_ICS_NOTIF = new PropertyTag(0x67500003);

    public static final PropertyTag PR_ARTICLE_NUM_NEXT = new PropertyTag(0x67510003);

    public static final PropertyTag PR_IMAP_LAST_ARTICLE_ID = new PropertyTag(0x67520003);

    public static final PropertyTag PR_NOT_822_RENDERABLE = new PropertyTag(0x6753000B);

    public static final PropertyTag PR_LTID = new PropertyTag(0x67580102);

    public static final PropertyTag PR_CN_EXPORT = new PropertyTag(0x67590102);

    public static final PropertyTag PR_PCL_EXPORT = new PropertyTag(0x675A0102);

    /**
     * PR_CN_MV_EXPORT is 0x675B1102, multi-valued binary. The neighbouring PR_CN_EXPORT and
     * PR_PCL_EXPORT are single-valued binary.
     */
    public static final PropertyTag PR_CN_MV_EXPORT = new PropertyTag(0x675B1102);

    public static final PropertyTag PR_PF_QUOTA_STYLE = new PropertyTag(0x67790003);

    public static final PropertyTag PR_PF_STORAGE_QUOTA = new PropertyTag(0x677B0003);

    public static final PropertyTag PR_SEARCH_FLAGS = new PropertyTag(0x67830003);

    public static final PropertyTag PR_ASSOCIATED = new PropertyTag(0x67AA000B);

    public static final PropertyTag PR_PROFILE_SECURE_MAILBOX = new PropertyTag(0x67F00102);

    /**
     * The PR_MAILBEAT_* fields from 0x6800 to 0x6809 are strings or times, with
     * PR_USENET_SITE_NAME at 0x6802 between them. Identifier 0x6805 is skipped.
     */
    public static final PropertyTag PR_MAILBEAT_BOUNCE_SERVER = new PropertyTag(0x6800001F);

    public static final PropertyTag PR_MAILBEAT_REQUEST_SENT = new PropertyTag(0x68010040);

    public static final PropertyTag PR_USENET_SITE_NAME = new PropertyTag(0x6802001F);

    public static final PropertyTag PR_MAILBEAT_REQUEST_RECEIVED = new PropertyTag(0x68030040);

    public static final PropertyTag PR_MAILBEAT_REQUEST_PROCESSED = new PropertyTag(0x68040040);

    public static final PropertyTag PR_MAILBEAT_REPLY_SENT = new PropertyTag(0x68060040);

    public static final PropertyTag PR_MAILBEAT_REPLY_SUBMIT = new PropertyTag(0x68070040);

    public static final PropertyTag PR_MAILBEAT_REPLY_RECEIVED = new PropertyTag(0x68080040);

    public static final PropertyTag PR_MAILBEAT_REPLY_PROCESSED = new PropertyTag(0x68090040);

    /**
     * PR_DELEGATES_DISPLAY_NAMES is a multi-valued string (0x6844101F), and PR_DELEGATES_ENTRYIDS
     * on the next line is multi-valued binary (0x68451102).
     */
    public static final PropertyTag PR_DELEGATES_DISPLAY_NAMES = new PropertyTag(0x6844101F);

    public static final PropertyTag PR_DELEGATES_ENTRYIDS = new PropertyTag(0x68451102);

    public static final PropertyTag PR_FREEBUSY_START_RANGE = new PropertyTag(0x68470003);

    public static final PropertyTag PR_FREEBUSY_END_RANGE = new PropertyTag(0x68480003);

    public static final PropertyTag PR_FREEBUSY_EMAIL_ADDRESS = new PropertyTag(0x6849001F);

    /**
     * The ..._MONTHS fields (0x684F, 0x6851, 0x6853, 0x6855) are multi-valued 32-bit (0x1003).
     * Each is followed by an ..._EVENTS field one identifier higher that is multi-valued binary
     * (0x1102).
     */
    public static final PropertyTag PR_FREEBUSY_ALL_MONTHS = new PropertyTag(0x684F1003);

    public static final PropertyTag PR_FREEBUSY_ALL_EVENTS = new PropertyTag(0x68501102);

    public static final PropertyTag PR_FREEBUSY_TENTATIVE_MONTHS = new PropertyTag(0x68511003);

    public static final PropertyTag PR_FREEBUSY_TENTATIVE_EVENTS = new PropertyTag(0x68521102);

    public static final PropertyTag PR_FREEBUSY_BUSY_MONTHS = new PropertyTag(0x68531003);

    public static final PropertyTag PR_FREEBUSY_BUSY_EVENTS = new PropertyTag(0x68541102);

    public static final PropertyTag PR_FREEBUSY_OOF_MONTHS = new PropertyTag(0x68551003);

    public static final PropertyTag PR_FREEBUSY_OOF_EVENTS = new PropertyTag(0x68561102);

    /**
     * PR_FREEBUSY_LAST_MODIFIED is 0x68680040, a time value. Identifiers 0x6857 to 0x6867 are
     * skipped before it.
     */
    public static final PropertyTag PR_FREEBUSY_LAST_MODIFIED = new PropertyTag(0x68680040);

    public static final PropertyTag PR_FREEBUSY_NUM_MONTHS = new PropertyTag(0x68690003);

    /**
     * PR_DELEGATES_SEE_PRIVATE is 0x686B1003, a multi-valued 32-bit integer, not a single boolean.
     */
    public static final PropertyTag PR_DELEGATES_SEE_PRIVATE = new PropertyTag(0x686B1003);

    public static final PropertyTag PR_PERSONAL_FREEBUSY = new PropertyTag(0x686C0102);

    public static final PropertyTag PR_PROCESS_MEETING_REQUESTS = new PropertyTag(0x686D000B);

    public static final PropertyTag PR_DECLINE_RECURRING_MEETING_REQUESTS = new PropertyTag(0x686E000B);

    public static final PropertyTag PR_DECLINE_CONFLICTING_MEETING_REQUESTS = new PropertyTag(0x686F000B);

    /**
     * Identifiers 0x7001 through 0x7007 run without a gap, each used once.
     */
    public static final PropertyTag PR_VD_BINARY = new PropertyTag(0x70010102);

    public static final PropertyTag PR_VD_STRINGS = new PropertyTag(0x7002001F);

    public static final PropertyTag PR_VD_FLAGS = new PropertyTag(0x70030003);

    public static final PropertyTag PR_VD_LINK_TO = new PropertyTag(0x70040102);

    public static final PropertyTag PR_VD_VIEW_FOLDER = new PropertyTag(0x70050102);

    public static final PropertyTag PR_VD_NAME = new PropertyTag(0x7006001F);

    public static final PropertyTag PR_VD_VERSION = new PropertyTag(0x70070003);

    /**
     * PR_FAV_DISPLAY_NAME and PR_FAV_DISPLAY_ALIAS below are both 0x7C00001F.
     */
    public static final PropertyTag PR_FAV_DISPLAY_NAME = new PropertyTag(0x7C00001F);


    public static final PropertyTag PR_FAV_DISPLAY_ALIAS = new PropertyTag(0x7C00001F);


    public static final PropertyTag PR_FAV_PUBLIC_SOURCE_KEY = new PropertyTag(0x7C020102);


    public static final PropertyTag PR_OST_OSTID = new PropertyTag(0x7C040102);


    /**
     * Written in lower-case hex, 0x7c0a000b is the same int as 0x7C0A000B, because Java hex
     * literals ignore letter case. That gives identifier 0x7C0A with the boolean type, which is
     * 2081030155 in decimal.
     */
    public static final PropertyTag PR_STORE_SLOWLINK = new PropertyTag(0x7c0a000b);


    public static final PropertyTag PR_FAV_AUTOSUBFOLDERS = new PropertyTag(0x7D010003);


    public static final PropertyTag PR_FAV_PARENT_SOURCE_KEY = new PropertyTag(0x7D020102);


    public static final PropertyTag PR_FAV_LEVEL_MASK = new PropertyTag(0x7D030003);


    public static final PropertyTag PR_FAV_INHERIT_AUTO = new PropertyTag(0x7D070003);


    public static final PropertyTag PR_FAV_DEL_SUBS = new PropertyTag(0x7D080102);


    /**
     * Source order runs 0x7FFB, 0x7FFC, then 0x7FFA, 0x7FFD, 0x7FFE and 0x7FFF. The end of the
     * class is not in numeric order either.
     */
    public static final PropertyTag PR_EXCEPTION_STARTTIME = new PropertyTag(0x7FFB0040);


    public static final PropertyTag PR_EXCEPTION_ENDTIME = new PropertyTag(0x7FFC0040);

    public static final PropertyTag PR_ATTACHMENT_LINKID = new PropertyTag(0x7FFA0003);

    public static final PropertyTag PR_ATTACHMENT_FLAGS = new PropertyTag(0x7FFD0003);

    public static final PropertyTag PR_ATTACHMENT_HIDDEN = new PropertyTag(0x7FFE000B);

    /**
     * 0x7FFF000B, or 2147418123, is the largest value here and is below Integer.MAX_VALUE
     * (2147483647), so every field in this class is a positive int. An identifier of 0x8000 or
     * above, where MAPI's named-property range starts, would make the literal negative in Java:
     * 0x8000000B is −2147483637.
     */
    public static final PropertyTag PR_ATTACHMENT_CONTACTPHOTO = new PropertyTag(0x7FFF000B);

    /**
     * PR_ATTACH_EXTENSION_W (0x3703001F), PR_ATTACH_FILENAME_W (0x3704001F) and
     * PR_ATTACH_LONG_FILENAME_W (0x3707001F) repeat exactly the integers of PR_ATTACH_EXTENSION,
     * PR_ATTACH_FILENAME and PR_ATTACH_LONG_FILENAME, which already use the string type 0x001F.
     * Either name of each pair reaches the same property.
     */
    public static final PropertyTag PR_ATTACH_EXTENSION_W = new PropertyTag(0x3703001F);

    public static final PropertyTag PR_ATTACH_FILENAME_W = new PropertyTag(0x3704001F);

    public static final PropertyTag PR_ATTACH_LONG_FILENAME_W = new PropertyTag(0x3707001F);
}
