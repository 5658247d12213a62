package com.midator.platform.services.telephony.user.preferences;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Stores and reads display preferences for lines, the app theme and font, and directory source
 * columns.
 */
public interface UserPreferenceService {

    /**
     * Adds Line and color to Server
     * 
     * @param userPreference
     *            The line and color.
     */
    void addColorLine(Map<String, String> userPreference);

    /**
     * Updates Line and color to Server
     *
     * @param userPreference
     *            The line and color.
     */
    void updateColorLine(Map<String, String> userPreference);

    /**
     * Adds Line and label to Server
     *
     * @param labelPreference
     *            The line and label.
     */
    void addLabelLine(Map<String, String> labelPreference);

    /**
     * Updates Line and label to Server
     *
     * @param labelPreference
     *            The line and label.
     */
    void updateLabelLine(Map<String, String> labelPreference);

    /**
     * Saves the app theme and font of the current user.
     * 
     * @param themeFontPreference
     *            The theme and font.
     */
    void addThemeAndFont(Map<String, String> themeFontPreference);

    /**
     * Saves a directory source column as hidden.
     * 
     * @param columnIndex
     *            The column index.
     */
    void columnhide(String columnIndex);

    /**
     * Saves a directory source column as shown.
     * 
     * @param columnIndex
     *            The column index.
     */
    void columnshow(String columnIndex);

    /**
     * Retrieves the directory source column preferences.
     */
    JSONObject getColumnOptions();

    /**
     * Sets the pagination of the directory source frame.
     * 
     * @param value
     *            The pagination value.
     */
    void pagination(String value);

    /**
     * Retrieves the directory source preferences.
     */
    JSONObject getDirectorySourcePreferences();

}
