/*
 * Applies one dial rule to a phone number. setRule copies a Rule into mutable fields.
 * isMatchWithCriteria checks the number's start and length against those fields. transformNumber
 * runs the same check and, on a match, strips characters, drops leading ones and prepends a
 * prefix. The start check is a literal startsWith unless the rule text begins with REGEX: and
 * compiles, in which case an anchored case-insensitive pattern is used. State set by setRule stays
 * on the instance and is read by every later call, so setRule must run before matching.
 */
package com.midator.platform.services.telephony.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This can contain all the user rules for dialing
 * 
 * Strip off numbers set to it Apply prefix set for it
 */
@Component("ruleProcessor")
public class RuleProcessor {
	static final Logger logger = LoggerFactory.getLogger(RuleProcessor.class);
	/**
	 * Matches text wrapped in slashes and captures what lies between them.
	 */
	private final static Pattern PATTERN_LITERAL_PATTERN = Pattern
			.compile("^/(.*)/$");

	private Long id;
	/**
	 * Compiled only for REGEX: rules; setRule leaves the previous value in place for a plain rule,
	 * and isStartCorrect reads it only when isRegex is true.
	 */
	private Pattern pattern;

	/**
	 * Count of leading characters dropped after any stripping; a count larger than the number's
	 * length empties it.
	 */
	private Integer numbersInFrontToRemove;
	/**
	 * Either a literal prefix or a bracketed list of prefix|pattern pairs handled by
	 * appendAppliedPrefix.
	 */
	private String appliedPrefix;
	/**
	 * Characters kept alongside digits when stripping; they are inserted unescaped into a regex
	 * character class, so they follow character class syntax.
	 */
	private String ignoredCharacters;
	private Boolean removeNonDigits;
	private Boolean applyAfterNonDigits;
	/**
	 * Comma separated list of allowed lengths; an empty or null value accepts any length.
	 */
	private String numberOfDigits;
	private Integer mNumOfDig = 0;
	/**
	 * Raw rule text, used for a literal startsWith test when the rule is not a regex.
	 */
	private String beginsWith;
	private Boolean isRegex;
	private String fixedPattern = null;

	public RuleProcessor() {

	}

	public RuleProcessor(Rule rule) {
		setRule(rule);
	}

	/**
	 * Copies a Rule into this processor. When the pattern field starts with "REGEX:" and compiles,
	 * the prefix is stripped, the pattern is wrapped in a non-capturing group and anchored with ^
	 * and ".*$", so "REGEX:00" becomes "^(?:00).*$". A non-regex rule leaves the previous pattern in place.
	 */
	public void setRule(Rule rule) {
		String stringPattern = rule.getBeginsWithOrPattern();
		isRegex = this.isStringRegex(stringPattern);
		if (isRegex) {
			stringPattern = stringPattern.replace("REGEX:", "");
			stringPattern = "(?:" + stringPattern + ")";
			if (!stringPattern.startsWith("^")) {
				stringPattern = "^" + stringPattern;
			}
			if (!stringPattern.endsWith("$")) {
				stringPattern = stringPattern + ".*$";
			}

			pattern = Pattern.compile(stringPattern, Pattern.CASE_INSENSITIVE);

		}

		id = rule.getId();
		numbersInFrontToRemove = rule.getNumbersInFrontToRemove();
		appliedPrefix = rule.getAppliedPrefix();
		ignoredCharacters = rule.getIgnoredCharacters();
		removeNonDigits = rule.getRemoveNonDigits();
		applyAfterNonDigits = rule.getApplyAfterNonDigits();
		numberOfDigits = rule.getNumberOfDigits();
		beginsWith = rule.getBeginsWithOrPattern();

	}

	public Long getId() {
		return id;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Returns the input unchanged when the criteria fail, or when any exception is thrown, which
	 * is logged rather than propagated.
	 */
	public String transformNumber(String number) {
		// try to match rule if matches check the expression here else send as
		// it is
		try {
			if (this.isMatchWithCriteria(number)) {
				number = this.transformNumberAfterMatch(number);

			}
		} catch (Exception ex) {
			logger.error("Exception: Dial Rule for number " + number + ": "
					+ ex.getMessage());
		}

		return number;
	}

	/**
	 * Stripping runs before the front removal, so the count applies to the cleaned number.
	 * Example: '+44 20 1234' with removeNonDigits, no ignored characters, 2 to remove and prefix
	 * '0' becomes '44201234', then '201234', then '0201234'.
	 */
	private String transformNumberAfterMatch(String number) {
		String tempNumber = number;
		if (tempNumber != null) {
			// Strip of numbers if told

			if (removeNonDigits || applyAfterNonDigits) {
				// Either flag triggers stripping, so applyAfterNonDigits also strips the returned
				// number, not only the copy used for matching.
				number = number.replaceAll("[^0-9" + ignoredCharacters + "]",
						"");
			}
			if (numbersInFrontToRemove > 0
					&& numbersInFrontToRemove <= number.length()) {

				number = number.substring(numbersInFrontToRemove);
			} else if (numbersInFrontToRemove > 0
					&& numbersInFrontToRemove > number.length()) {
				// A substring taken at the full length yields an empty string.
				number = number.substring(number.length());
			}

			// Prefix to be applied

			if (appliedPrefix != null) {

				number = appendAppliedPrefix(appliedPrefix, number);
			}
		}
		return number;
	}

	// A bracketed prefix is a comma separated list of prefix|pattern pairs;
	// the first pair whose pattern matches the number is applied
	private String appendAppliedPrefix(String appliedPrefix, String Number) {
		// A null or blank prefix returns the number unchanged.
		if (appliedPrefix != null && !appliedPrefix.trim().equals("")) {

			// Whitespace and every bracket are removed before splitting, so patterns in the list
			// cannot contain spaces or brackets. Example: '[9|^0, 8|^1]' turns '0123' into '90123'
			// and '1234' into '81234'. An entry without '|' never matches, and when no entry
			// matches the number is returned as it is.
			if (appliedPrefix.contains("[") && appliedPrefix.contains("]")) {
				appliedPrefix = appliedPrefix.trim().replaceAll("[\\s\\[\\]]",
						"");
				String prefixList[] = appliedPrefix.split(",");
				for (int i = 0; i < prefixList.length; i++) {
					String prefixPartsList[] = prefixList[i].split("\\|");
					String appending = "";
					boolean matched = false;
					for (int j = 0; j < prefixPartsList.length; j++) {

						logger.debug("Place holder for what we are appending");
						if (j == 0) {
							appending = prefixPartsList[0];
						} else if (j == 1) {
							logger.debug("Place holder for either length or Start with Regex Check");
							// Matched with find, so the pattern can match anywhere in the number
							// unless it is anchored with ^ or $.
							matched = isMatch(Number, prefixPartsList[1]);
						}

					}
					if (matched) {
						return appending + Number;
					}

				}
				return Number;

			} else {
				// Without both brackets the text is prepended literally.
				return appliedPrefix + Number;
			}
		}

		return Number;
	}

	// Is Match Functions
	public boolean isMatch(String stringText, String stringPattern) {

		// Compiled on every call; an invalid pattern throws PatternSyntaxException, which
		// transformNumber catches and logs.
		Pattern pattern = Pattern.compile(stringPattern,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(stringText);
		boolean matchFound = matcher.find();

		return matchFound;

	}

	public boolean isMatch(String stringText, Pattern pattern) {
		Matcher matcher = pattern.matcher(stringText);
		boolean matchFound = matcher.find();
		return matchFound;
	}

	// what all will decide if to enter this or not.
	public boolean isMatchWithCriteria(String number) {
		// Both the rule's start text and the number must be non-empty, and the start and length
		// checks must both pass.
		if (!StringUtils.isEmpty(beginsWith) && !StringUtils.isEmpty(number)) {
			// checks the start of the number and the number of digits

			boolean isNumberEmpty = StringUtils.isEmpty(number) ? false : true;
			boolean isMatch = isStartCorrect(number);
			boolean isSameLength = isLengthCorrect(number, numberOfDigits,
					mNumOfDig);

			return isNumberEmpty && isMatch && isSameLength;
		}
		return false;
	}

	private boolean isStartCorrect(String number) {
		String tempNumber = number;
		boolean isMatch = false;
		// With applyAfterNonDigits the start is tested on digits only, so '+44' meets a plain rule
		// '44'.
		if (applyAfterNonDigits) {
			tempNumber = number = number.replaceAll("[^0-9]", "");
		}

		// A plain rule compares against the raw rule text; a regex rule uses the anchored pattern
		// built in setRule.
		isMatch = !isRegex && tempNumber.startsWith(beginsWith) ? true
				: (isRegex && isMatch(tempNumber, pattern)) ? true : false;

		return isMatch;
	}

	private boolean isLengthCorrect(String number, String numberOfDigits,
			int mNumOfDig) {

		if (numberOfDigits != null && !numberOfDigits.equals("")) {
			String tempNumber = number;
			if (applyAfterNonDigits) {
				tempNumber = number = number.replaceAll("[^0-9]", "");
			}
			// Whitespace is removed and entries that fail to parse as integers are skipped; the
			// first length equal to the number's length returns true. Example: '10, 11' accepts a
			// 10 or 11 character number and rejects a 12 character one.
			String numOfDigList[] = numberOfDigits.trim()
					.replaceAll("[\\s]", "").split(",");

			for (int i = 0; i < numOfDigList.length; i++) {
				int numOfDigTemp = -1;
				boolean isok = false;
				try {
					numOfDigTemp = Integer.parseInt(numOfDigList[i]);
					isok = true;
				} catch (Exception ex) {

				}
				if (isok && tempNumber.length() == numOfDigTemp) {
					return true;
				}

			}
			return false;
		} else {
			return true;
		}

	}

	// Check Functions

	public boolean isRegex(String str) {
		// Reports only whether the string compiles, with no REGEX: prefix check.
		try {
			Pattern.compile(str);
			return true;
		} catch (PatternSyntaxException exception) {
			return false;
		}
	}

	/**
	 * True only when the text starts with REGEX: and the remainder compiles; a REGEX: text that
	 * does not compile is treated as a plain start string.
	 */
	private boolean isStringRegex(String pattern) {
		boolean isregex = false;
		boolean iscompile = false;

		if (pattern == null || pattern.equals("")) {
			return false;
		} else {
			if (pattern.startsWith("REGEX:")) {
				pattern = pattern.replaceAll("REGEX:", "");
				isregex = true;
			}
			try {
				Pattern.compile(pattern);
				iscompile = true;
			} catch (Exception ex) {
				iscompile = false;
			}

			return (isregex && iscompile);
		}

	}

	@Override
	public String toString() {
		// Omits beginsWith, isRegex and applyAfterNonDigits.
		return "RuleProcessor [id=" + id + ", pattern=" + pattern
				+ ", numbersInFrontToRemove=" + numbersInFrontToRemove
				+ ", appliedPrefix=" + appliedPrefix + ", ignoredCharacters="
				+ ignoredCharacters + ", removeNonDigits=" + removeNonDigits
				+ ", numberOfDigits=" + numberOfDigits + "]";
	}

	/**
	 * Runs one sample rule by hand. Only the last assignment to dialedDigits is used: a
	 * 13-character string starting with a backslash. It is checked against a plain rule whose
	 * start text is a single backslash and whose allowed lengths are 10 to 14.
	 */
	public static void main(String args[]) {

		String dialedDigitsModified = "";

		RuleProcessor ruleProcessor = new RuleProcessor();
		String dialedDigits = "+(33) 12345-1234";
		dialedDigits = "852-1234-123";
		dialedDigits = "+(44.12.1234.1234";
		dialedDigits = "\\+38340204020";
		dialedDigitsModified = dialedDigits;
		Rule dr = new Rule();
		dr.setName("International Number");
		dr.setAppliedPrefix("&");
		dr.setRemoveNonDigits(false);
		dr.setApplyAfterNonDigits(false);
		dr.setBeginsWithOrPattern("\\");
		dr.setIgnoredCharacters("");
		dr.setNumbersInFrontToRemove(2);
		dr.setNumberOfDigits("10,11,12,13,14");
		ruleProcessor.setRule(dr);

		// transformNumber repeats this check itself, so this outer call only skips the
		// transformation early.
		if (ruleProcessor.isMatchWithCriteria(dialedDigitsModified)) {
			dialedDigitsModified = ruleProcessor
					.transformNumber(dialedDigitsModified);

		}

		System.out.print("dialedDigits:" + dialedDigits);
		System.out.print("\n");

		System.out.print("dialedDigitsModified:" + dialedDigitsModified);

	}

}
