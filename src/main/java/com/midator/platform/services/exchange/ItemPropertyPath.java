/*
 * Declares the item property identifiers a request can name: string-keyed UnindexedPropertyPath
 * constants of the form "item:Name", plus extended properties that reuse MapiPropertyTag
 * constants. getAllPropertyPaths gathers most of these into one list. Both kinds are added to a
 * List<PropertyPath>, so each must be a PropertyPath. The constants are final and shared by every
 * caller, while the method builds a fresh list on each call.
 */
package com.midator.platform.services.exchange;

import java.util.ArrayList;
import java.util.List;

/**
 * Property paths for Item and Item-derived properties
 */
public class ItemPropertyPath {
    // region  Item properties
    public final static UnindexedPropertyPath ITEM_ID = new UnindexedPropertyPath("item:ItemId");
    /**
     * Each path is identified only by its string key, so two constants with the same key would
     * stand for the same property; the keys in this class are all distinct.
     */
    public final static UnindexedPropertyPath PARENT_ID = new UnindexedPropertyPath("item:ParentFolderId");
    public final static UnindexedPropertyPath ITEM_CLASS = new UnindexedPropertyPath("item:ItemClass");
    public final static UnindexedPropertyPath SUBJECT = new UnindexedPropertyPath("item:Subject");
    /**
     * MIME_CONTENT is declared but not among the paths getAllPropertyPaths returns, so it has to
     * be requested on its own.
     */
    public final static UnindexedPropertyPath MIME_CONTENT = new UnindexedPropertyPath("item:MimeContent");
    public final static UnindexedPropertyPath SENSITIVITY = new UnindexedPropertyPath("item:Sensitivity");
    public final static UnindexedPropertyPath BODY = new UnindexedPropertyPath("item:Body");
    public final static UnindexedPropertyPath ATTACHMENTS = new UnindexedPropertyPath("item:Attachments");
    public final static UnindexedPropertyPath SIZE = new UnindexedPropertyPath("item:Size");
    public final static UnindexedPropertyPath CATEGORIES = new UnindexedPropertyPath("item:Categories");
    public final static UnindexedPropertyPath IMPORTANCE = new UnindexedPropertyPath("item:Importance");
    public final static UnindexedPropertyPath CREATED_TIME = new UnindexedPropertyPath("item:DateTimeCreated");
    public final static UnindexedPropertyPath HAS_ATTACHMENTS = new UnindexedPropertyPath("item:HasAttachments");
    public final static UnindexedPropertyPath CULTURE = new UnindexedPropertyPath("item:Culture");
    public final static UnindexedPropertyPath EFFECTIVE_RIGHTS = new UnindexedPropertyPath("item:EffectiveRights");
    public final static UnindexedPropertyPath LAST_MODIFIER_NAME = new UnindexedPropertyPath("item:LastModifiedName");
    public final static UnindexedPropertyPath LAST_MODIFIED_TIME = new UnindexedPropertyPath("item:LastModifiedTime");

    // endregion

    // region  Items extended properties
    public final static PropertyTag DISPLAY_NAME = MapiPropertyTag.PR_DISPLAY_NAME;
    /**
     * These fields hold the very same objects as the MapiPropertyTag constants, so a tag taken
     * from either class compares equal by reference.
     */
    public final static PropertyTag ENTRY_ID = MapiPropertyTag.PR_ENTRYID;
    public final static PropertyTag SEARCH_KEY = MapiPropertyTag.PR_SEARCH_KEY;
    /**
     * BODY_HTML_TEXT and IS_HIDDEN, unlike the other tags in this region, are left out of
     * getAllPropertyPaths.
     */
    public final static PropertyTag BODY_HTML_TEXT = MapiPropertyTag.PR_HTML;
    public final static PropertyTag BODY_PLAIN_TEXT = MapiPropertyTag.PR_BODY;
    public final static PropertyTag IS_HIDDEN = MapiPropertyTag.PR_ATTR_HIDDEN;
    // endregion

    public static List<PropertyPath> getAllPropertyPaths() {
        // A new ArrayList per call lets a caller add or remove entries without affecting other
        // callers. Order follows the add calls, not declaration order: DISPLAY_NAME and ENTRY_ID
        // sit between EFFECTIVE_RIGHTS and LAST_MODIFIER_NAME.
        ArrayList<PropertyPath> paths = new ArrayList<>();
        paths.add(ITEM_ID);
        paths.add(PARENT_ID);
        paths.add(ITEM_CLASS);
        paths.add(SUBJECT);
        paths.add(SENSITIVITY);
        paths.add(BODY);
        paths.add(ATTACHMENTS);
        paths.add(SIZE);
        paths.add(CATEGORIES);
        paths.add(IMPORTANCE);
        paths.add(CREATED_TIME);
        paths.add(HAS_ATTACHMENTS);
        paths.add(CULTURE);
        paths.add(EFFECTIVE_RIGHTS);
        paths.add(DISPLAY_NAME);
        paths.add(ENTRY_ID);
        paths.add(LAST_MODIFIER_NAME);
        paths.add(LAST_MODIFIED_TIME);
        paths.add(SEARCH_KEY);
        paths.add(BODY_PLAIN_TEXT);
        // IS_ASSOCIATED and the entries after it are declared below this method. Java lets a
        // method body read later static fields, and class initialization sets them before any
        // outside call can reach here.
        paths.add(IS_ASSOCIATED);
        paths.add(WEB_CLIENT_READ_FORM_QUERY_STRING);
        paths.add(WEB_CLIENT_EDIT_FORM_QUERY_STRING);
        paths.add(CONVERSATION_ID);
        paths.add(UNIQUE_BODY);
        paths.add(STORE_ENTRY_ID);
        paths.add(COMMENT);
        paths.add(FLAG);
        paths.add(INSTANCE_KEY);
        paths.add(RETENTION_TAG);
        paths.add(ARCHIVE_TAG);
        paths.add(RETENTION_DATE);
        paths.add(PREVIEW);
        paths.add(NEXT_PREDICTED_ACTION);
        paths.add(GROUPING_ACTION);
        paths.add(BLOCK_STATUS);
        paths.add(HAS_BLOCKED_IMAGES);
        paths.add(TEXT_BODY);
        paths.add(ICON_INDEX);

        // The returned list holds 39 entries, one per add call above.
        return paths;
    }

    public final static UnindexedPropertyPath IS_ASSOCIATED = new UnindexedPropertyPath("item:IsAssociated");
    public final static UnindexedPropertyPath WEB_CLIENT_READ_FORM_QUERY_STRING = new UnindexedPropertyPath("item:WebClientReadFormQueryString");
    public final static UnindexedPropertyPath WEB_CLIENT_EDIT_FORM_QUERY_STRING = new UnindexedPropertyPath("item:WebClientEditFormQueryString");
    public final static UnindexedPropertyPath CONVERSATION_ID = new UnindexedPropertyPath("item:ConversationId");
    public final static UnindexedPropertyPath UNIQUE_BODY = new UnindexedPropertyPath("item:UniqueBody");
    public final static UnindexedPropertyPath STORE_ENTRY_ID = new UnindexedPropertyPath("item:StoreEntryId");
    public final static PropertyTag COMMENT = MapiPropertyTag.PR_COMMENT;
    /**
     * None of the three reminder paths is added to getAllPropertyPaths.
     */
    public final static UnindexedPropertyPath REMINDER_DUE_BY = new UnindexedPropertyPath("item:ReminderDueBy");
    public final static UnindexedPropertyPath REMINDER_IS_SET = new UnindexedPropertyPath("item:ReminderIsSet");
    public final static UnindexedPropertyPath REMINDER_MINUTES_BEFORE_START = new UnindexedPropertyPath("item:ReminderMinutesBeforeStart");
    public final static UnindexedPropertyPath FLAG = new UnindexedPropertyPath("item:Flag");
    public final static UnindexedPropertyPath INSTANCE_KEY = new UnindexedPropertyPath("item:InstanceKey");
    /**
     * This constant's key is "item:PolicyTag", so anything matching on key text must use that
     * string rather than the field name.
     */
    public final static UnindexedPropertyPath RETENTION_TAG = new UnindexedPropertyPath("item:PolicyTag");
    public final static UnindexedPropertyPath ARCHIVE_TAG = new UnindexedPropertyPath("item:ArchiveTag");
    public final static UnindexedPropertyPath RETENTION_DATE = new UnindexedPropertyPath("item:RetentionDate");
    public final static UnindexedPropertyPath PREVIEW = new UnindexedPropertyPath("item:Preview");
    public final static UnindexedPropertyPath NEXT_PREDICTED_ACTION = new UnindexedPropertyPath("item:NextPredictedAction");
    public final static UnindexedPropertyPath GROUPING_ACTION = new UnindexedPropertyPath("item:GroupingAction");
    public final static UnindexedPropertyPath BLOCK_STATUS = new UnindexedPropertyPath("item:BlockStatus");
    public final static UnindexedPropertyPath HAS_BLOCKED_IMAGES = new UnindexedPropertyPath("item:HasBlockedImages");
    public final static UnindexedPropertyPath TEXT_BODY = new UnindexedPropertyPath("item:TextBody");
    public final static UnindexedPropertyPath ICON_INDEX = new UnindexedPropertyPath("item:IconIndex");
    /**
     * ENTITY_EXTRACTION_RESULT is also left out of the list getAllPropertyPaths returns.
     */
    public final static UnindexedPropertyPath ENTITY_EXTRACTION_RESULT = new UnindexedPropertyPath("item:EntityExtractionResult");
}
