/*
 * Applies and removes a character mask in which each placeholder character stands for one input
 * character and every other character is literal. format inserts the literals around the input,
 * parse checks the literals and keeps only the characters under placeholders, and the
 * java.text.Format overrides route through these two methods.
 */
package com.midator.platform.services.common.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

public class MaskFormat extends Format {
  private static final long serialVersionUID = 1L;

  private static final char DEFAULT_PLACEHOLDER = '_';

  private final String mask;
  private final char placeholder;

  /**
   * Formats masked string with default placeholder
   * @param mask
   */
  public MaskFormat(String mask) {
      this(mask, DEFAULT_PLACEHOLDER);
  }

  /**
   * A null mask is rejected with IllegalArgumentException; an empty mask is accepted, and format
   * then returns an empty string for any non-empty source while parse returns the source
   * unchanged.
   */
  public MaskFormat(String mask, char placeholder) {
      if (mask != null) {
          this.mask = mask;
          this.placeholder = placeholder;
      } else {
          throw new IllegalArgumentException("Illegal mask");
      }
  }

  /**
   * Appends the masked form of obj.toString() to toAppendTo and returns that buffer; for a null
   * obj nothing is appended and null is returned instead.
   */
  public StringBuffer format(Object obj, StringBuffer toAppendTo,
          FieldPosition pos) {
      StringBuffer result = null;

      if (obj != null) {
          return toAppendTo.append(format(obj.toString()));
      }

      return result;
  }

  @Override
  public Object parseObject(String source, ParsePosition pos) {
      Object result = null;

      // On a ParseException the position is rolled back to where parsing began, the error index is
      // set to the mismatching offset, and null is returned, as Format.parseObject expects on
      // failure.
      int originalIndex = pos.getIndex();

      try {
          result = parse(source, pos);
      } catch (ParseException e) {
          pos.setIndex(originalIndex);
          pos.setErrorIndex(e.getErrorOffset());
      }

      return result;
  }

  public String parse(String source) throws ParseException {
      return parse(source, new ParsePosition(0));
  }

  /**
   * Strips the mask: characters under placeholders are kept and literal positions must match
   * exactly, e.g. mask "(___) ___" with "(123) 456" gives "123456", while "[123) 456" fails at
   * offset 0. Mask and source are both read from pos's index, and a length mismatch just stops at
   * the shorter one without error.
   */
  public String parse(String source, ParsePosition pos)
          throws ParseException {
      String result = null;

      if (source != null && source.length() > 0 && mask.length() > 0) {
          StringBuffer partialResult = new StringBuffer();

          int maskIndex = pos.getIndex();
          int sourceIndex = pos.getIndex();

          while(maskIndex < mask.length() && sourceIndex < source.length()) {
              char maskCharacter = mask.charAt(maskIndex);
              char sourceCharacter = source.charAt(sourceIndex);

              if (maskCharacter == placeholder) {
                  // Is placeholder, could be anything so append it
                  partialResult.append(sourceCharacter);
              } else if (maskCharacter != sourceCharacter) {
                  // Is not placeholder, check the fixed portions of mask and source match
                  String message = String.format("Error parsing source. source = '%s', index = '%d'",
                                                  source, sourceIndex);

                  throw new ParseException(message, sourceIndex);
              }

              // The parse position follows the source index
              pos.setIndex(sourceIndex);
              maskIndex++;
              sourceIndex++;
          }

          result = partialResult.toString();
      } else {
          result = source;
      }

      return result;
  }

  public String format(String source) {
      String result = null;

      // If source is null or empty, it is returned unchanged
      if (source != null && source.length() > 0) {
          StringBuffer partialResult = new StringBuffer();

          int maskIndex = 0;
          int sourceIndex = 0;

          while(maskIndex < mask.length() && sourceIndex < source.length()) {
              char maskCharacter = mask.charAt(maskIndex);

              if (placeholder == maskCharacter) {
                  // Get unmasked value
                  partialResult.append(source.charAt(sourceIndex));
                  sourceIndex++;
              } else{
                  // Get masked value
                  partialResult.append(maskCharacter);
              }

              maskIndex++;
          }

          // E.g. mask "(___) ___" with "12345" yields "(123) 45_": the unused mask tail,
          // placeholders included, is copied as is, while source characters left over after the
          // mask ends are dropped.
          if (maskIndex < mask.length()) {
              // Source exhausted before the mask, append the rest of the mask
              partialResult.append(mask.subSequence(maskIndex, mask.length()));
          }

          return partialResult.toString();
      } else {
          result = source;
      }

      return result;
  }
}
