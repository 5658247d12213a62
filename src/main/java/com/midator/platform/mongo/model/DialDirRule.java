/*
 * Stores one dialing rule as a document in the Mongo collection dirRules: a prefix to match, a
 * digit count, digits to remove, a prefix to apply, an ignored character, two flags for non-digit
 * handling and a rule type, along with a sample number, its test result and a modification time.
 * No rule is applied here. The class only holds values through getters and setters, and it defines
 * equality and hashing over every field it declares.
 */
package com.midator.platform.mongo.model;

import com.midator.platform.services.telephony.model.RuleType;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "dirRules")
public class DialDirRule extends BaseEntity {

    private String prefix;
    /**
     * Counts are kept as text, and nothing here checks that they hold digits. Because equals
     * compares them as strings, a value of "4" and a value of "04" make two rules unequal.
     */
    private String numberOfDigits;
    private String digitsToRemove;
    private String appliedPrefix;
    /**
     * This is a String rather than a char, so it may be null, empty or longer than one character.
     * Nothing here restricts it.
     */
    private String ignoredChar;
    private boolean removeNonDigits;
    private boolean applyAfterNonDigits;
    private String testResult;
    /**
     * This class never sets the value itself, so callers must update it. It is part of equals and
     * hashCode, so two rules that differ only in modification time are unequal.
     */
    private DateTime lastModified;
    private String numberToTest;
    private RuleType ruleType;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getNumberOfDigits() {
        return numberOfDigits;
    }

    public void setNumberOfDigits(String numberOfDigits) {
        this.numberOfDigits = numberOfDigits;
    }

    public String getDigitsToRemove() {
        return digitsToRemove;
    }

    public void setDigitsToRemove(String digitsToRemove) {
        this.digitsToRemove = digitsToRemove;
    }

    public String getAppliedPrefix() {
        return appliedPrefix;
    }

    public void setAppliedPrefix(String appliedPrefix) {
        this.appliedPrefix = appliedPrefix;
    }

    public String getIgnoredChar() {
        return ignoredChar;
    }

    public void setIgnoredChar(String ignoredChar) {
        this.ignoredChar = ignoredChar;
    }

    public boolean isRemoveNonDigits() {
        return removeNonDigits;
    }

    public void setRemoveNonDigits(boolean removeNonDigits) {
        this.removeNonDigits = removeNonDigits;
    }

    public boolean isApplyAfterNonDigits() {
        return applyAfterNonDigits;
    }

    public void setApplyAfterNonDigits(boolean applyAfterNonDigits) {
        this.applyAfterNonDigits = applyAfterNonDigits;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public DateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }

    public String getNumberToTest() {
        return numberToTest;
    }

    public void setNumberToTest(String numberToTest) {
        this.numberToTest = numberToTest;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public void setRuleType(RuleType ruleType) {
        this.ruleType = ruleType;
    }

    @Override
    public int hashCode() {
        // Mixes all eleven declared fields in a fixed order with the multiplier 31. A null field
        // counts as 0, and a boolean counts as 1231 or 1237, the same values Boolean.hashCode
        // uses. Overflow wraps silently. For example, with appliedPrefix null and
        // applyAfterNonDigits false, result goes from 1 to 31, then to 31*31+1237 = 2198.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appliedPrefix == null) ? 0 : appliedPrefix.hashCode());
        result = prime * result + (applyAfterNonDigits ? 1231 : 1237);
        result = prime * result + ((digitsToRemove == null) ? 0 : digitsToRemove.hashCode());
        result = prime * result + ((ignoredChar == null) ? 0 : ignoredChar.hashCode());
        result = prime * result + ((lastModified == null) ? 0 : lastModified.hashCode());
        result = prime * result + ((numberOfDigits == null) ? 0 : numberOfDigits.hashCode());
        result = prime * result + ((numberToTest == null) ? 0 : numberToTest.hashCode());
        result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
        result = prime * result + (removeNonDigits ? 1231 : 1237);
        result = prime * result + ((ruleType == null) ? 0 : ruleType.hashCode());
        result = prime * result + ((testResult == null) ? 0 : testResult.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same eleven fields that hashCode uses, so equal rules always hash alike.
        // super.equals is not called, so nothing held by BaseEntity affects the result.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This is an exact class match, not instanceof, so an instance of any subclass is never
        // equal to a plain DialDirRule.
        if (getClass() != obj.getClass())
            return false;
        DialDirRule other = (DialDirRule) obj;
        if (appliedPrefix == null) {
            if (other.appliedPrefix != null)
                return false;
        } else if (!appliedPrefix.equals(other.appliedPrefix))
            return false;
        if (applyAfterNonDigits != other.applyAfterNonDigits)
            return false;
        if (digitsToRemove == null) {
            if (other.digitsToRemove != null)
                return false;
        } else if (!digitsToRemove.equals(other.digitsToRemove))
            return false;
        if (ignoredChar == null) {
            if (other.ignoredChar != null)
                return false;
        } else if (!ignoredChar.equals(other.ignoredChar))
            return false;
        // Joda DateTime equality also compares the chronology, so the same instant stored with
        // different time zones makes the rules unequal.
        if (lastModified == null) {
            if (other.lastModified != null)
                return false;
        } else if (!lastModified.equals(other.lastModified))
            return false;
        if (numberOfDigits == null) {
            if (other.numberOfDigits != null)
                return false;
        } else if (!numberOfDigits.equals(other.numberOfDigits))
            return false;
        if (numberToTest == null) {
            if (other.numberToTest != null)
                return false;
        } else if (!numberToTest.equals(other.numberToTest))
            return false;
        if (prefix == null) {
            if (other.prefix != null)
                return false;
        } else if (!prefix.equals(other.prefix))
            return false;
        if (removeNonDigits != other.removeNonDigits)
            return false;
        // ruleType is compared by reference with != instead of equals().
        if (ruleType != other.ruleType)
            return false;
        if (testResult == null) {
            if (other.testResult != null)
                return false;
        } else if (!testResult.equals(other.testResult))
            return false;
        return true;
    }

}
