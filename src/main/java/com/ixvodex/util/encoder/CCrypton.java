/*
 * Provides two reversible text ciphers and a one-way password digest, all as static helpers.
 * X3Crypt cuts the input into 25-char blocks and encodes each block through execX3Crypt, which
 * reads only the key's length plus three fixed 25-char tables; the encoded blocks are joined with
 * '.'. X3Decrypt strips an optional "CRYPT:" prefix, splits on '.' and reverses each block through
 * execX3Decrypt. JsCrypt shifts each character within a fixed alphabet by the matching character
 * of a repeated key, and because that shift is its own inverse, JsDecrypt simply calls it again.
 * X3CyptPass folds a password into six letters behind a "CRYX3:" prefix, and the prefix helpers
 * classify values that are already marked or pass them through.
 */
package com.ixvodex.util.encoder;

import com.ixvodex.util.CCharFacilities;
import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.CStringFacilities;

public class CCrypton {
   private static final String ERR_BAD_CAHARCTER_IN_KEY = "unsuported character in key.";
   private static final String ERR_BAD_CAHARCTER_IN_VALUE = "unsuported character in text.";
   private static final String NULL_VALUE = "value null.";
   private static final String NULL_KEY_OR_EMPTY = "key null or empty.";
   /**
    * Blocks are capped at 25 chars because execX3Crypt and execX3Decrypt index 25-char tables by
    * the position of a char within its block.
    */
   private static final int BLOC_LENGTH = 25;
   private static final char BLOC_SEPARATOR = '.';
   /**
    * The alphabet JsCrypt works over; any text or key char outside it is rejected with an
    * exception.
    */
   private static final String CHARS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§";
   /**
    * Used as the rotation modulus in jsToolSymbol.
    */
   private static final int CHARS_LEN = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§"
      .length();
   private static final String ERR_KEY_NULL = "private key null.";
   private static final String ERR_VALUE_LENGTH = "CryptedPrefixedString not enought long.";
   private static final String ERR_VALUE_NULL = "The value to be crypted or decrypted is null.";
   private static final String KEY_IXVODEX = "x3 vient du froid";
   private static final String KEY_DIVISER = "zxWyZxzvwYzxZXxxZWWyWxYXz";
   private static final String KEY_ENTRE = "cf2tln3yuVkDr7oPaQ8bsSd4x";
   private static final String KEY_INTERNE = "cromanwqxfzpgedkvstjhyilu";
   /**
    * Kind codes returned by getKindOfCryptedPrefixedString and turned into labels by
    * kindOfCryptedPrefixToString.
    */
   private static final int KIND_NO_PREFIX = 0;
   private static final int KIND_PREFIX_CRYPT = 1;
   private static final int KIND_PREFIX_CRYX3 = 2;
   private static final String LIB_NO_PREFIX = "Not Prefixed";
   private static final String LIB_PREFIX_CRYPT = "Prefix CRYPT";
   private static final String LIB_PREFIX_CRYX3 = "Prefix CRYX3";
   /**
    * Multipliers and moduli of the two running sums in X3CyptPass.
    */
   private static final int NB1 = 937;
   private static final int NB2 = 941;
   private static final int NB3 = 991;
   private static final int NB4 = 997;
   private static final String PREFIX_CRYPT = "CRYPT:";
   private static final String PREFIX_CRYX3 = "CRYX3:";
   /**
    * Both prefixes have this same length, so it also serves for "CRYX3:", and X3CyptPass uses it
    * as the length of its six-letter digest.
    */
   private static final int PREFIX_LENGTH = "CRYPT:".length();

   // Each input char becomes a divisor char, an inner-table char and, for even remainders, an extra check char.
   private static String execX3Crypt(String aValue, String aKey) {
      // Only the key's length is read, never its characters; an empty key makes the division below
      // throw ArithmeticException, and a key longer than 25 can produce a remainder past the end
      // of the 25-char tables.
      int wLenKey = aKey.length();
      int wLenValue = aValue.length();
      StringBuilder wResult = new StringBuilder(wLenValue * 2);
      int wI = 0;

      for (int wAscii = 0; wI < wLenValue; wI++) {
         char ch = aValue.charAt(wI);
         // Only the low byte is kept, so the round trip holds for chars in the range 0..255.
         int wInitialAscii = (int)ch & 255;
         int wDiviser = wInitialAscii / wLenKey;
         int wReste = wInitialAscii % wLenKey;
         // wI indexes the 25-char divisor table, which is why callers pass blocks of at most 25
         // chars.
         char wDiviserChar = "zxWyZxzvwYzxZXxxZWWyWxYXz".charAt(wI);
         // With the 17-char default key, 'A' (65) gives quotient 3 and remainder 14; 'z' (122)
         // minus 3 is 'w', inner index 14 is 'd', and since 14 is even the extra char at index 14
         // is 'o', so 'A' becomes "wdo".
         wAscii = (int)wDiviserChar & 255;
         wAscii -= wDiviser;
         ch = (char)(wAscii & 255);
         wResult.append(ch);
         ch = "cromanwqxfzpgedkvstjhyilu".charAt(wReste);
         wResult.append(ch);
         int wInter = wReste % 2;
         // Decryption relies on this parity to know whether one encoded char spans two or three
         // output chars.
         if (wInter == 0) {
            ch = "cf2tln3yuVkDr7oPaQ8bsSd4x".charAt(wReste);
            wResult.append(ch);
         }
      }

      return wResult.toString();
   }

   private static String execX3Decrypt(String aCrypedValue, String aKey) throws CFacilitiesException {
      // Tolerates a prefix left on the input, although X3Decrypt already strips it before calling
      // here.
      if (aCrypedValue.startsWith("CRYPT:")) {
         aCrypedValue = aCrypedValue.substring(PREFIX_LENGTH);
      }

      int wLenKey = aKey.length();
      int wLenValue = aCrypedValue.length();
      StringBuilder wResult = new StringBuilder(wLenValue / 2);
      int wIdxDecryptedCar = 0;

      int wIdxInterneCar;
      // This step of 2, plus the extra increment when the remainder is even, consumes exactly two
      // or three chars per decoded char.
      for (int wIdxCryptedCar = 0; wIdxCryptedCar < wLenValue; wIdxCryptedCar += 2) {
         char wCryptedChar = aCrypedValue.charAt(wIdxCryptedCar);
         int wCryptedAscii = wCryptedChar & 255;
         // wIdxDecryptedCar counts decoded chars, so it matches wI in execX3Crypt and picks the
         // same divisor char.
         char wDiviserChar = "zxWyZxzvwYzxZXxxZWWyWxYXz".charAt(wIdxDecryptedCar);

         // Reverses the subtraction and rebuilds the quotient part: for "wdo", 122 minus 119 is 3,
         // and 3 times 17 gives 51.
         int wDecryptedAscii = (wDiviserChar & 255) - wCryptedAscii;
         wDecryptedAscii *= wLenKey;
         wIdxInterneCar = 0;
         char wNextCryptedChar = aCrypedValue.charAt(wIdxCryptedCar + 1);

         // Linear search for the remainder in the inner table, throwing once the index passes the
         // key length; in the example 'd' is found at 14, and 51 plus 14 gives 65, which is 'A'.
         while (wNextCryptedChar != "cromanwqxfzpgedkvstjhyilu".charAt(wIdxInterneCar)) {
            if (wIdxInterneCar + 1 > wLenKey) {
               throw new CFacilitiesException(111, "crypted value : " + aCrypedValue);
            }

            wIdxInterneCar++;
         }

         wDecryptedAscii += wIdxInterneCar;

         wResult.append((char)(wDecryptedAscii & 255));
         boolean wHasEntreCar = wIdxInterneCar % 2 == 0;
         if (wHasEntreCar) {
            // The check char must equal the one encoding would have emitted; otherwise the value
            // is rejected as not produced by this cipher.
            if (aCrypedValue.charAt(wIdxCryptedCar + 2) != "cf2tln3yuVkDr7oPaQ8bsSd4x".charAt(wIdxInterneCar)) {
               throw new CFacilitiesException(111, "crypted value : " + aCrypedValue);
            }

            ++wIdxCryptedCar;
         }

         ++wIdxDecryptedCar;
      }

      return wResult.toString();
   }

   /**
    * Null is reported as unavailable with kind "Not Prefixed", since both prefix tests return
    * false for null.
    */
   public static String getCryptedPrefixedStringInfos(String aValue) {
      StringBuilder wSB = new StringBuilder(64);
      CStringFacilities.addInStringDescr(wSB, "available", aValue != null);
      CStringFacilities.addInStringDescr(
         wSB, "KindOfPrefix", kindOfCryptedPrefixToString(getKindOfCryptedPrefixedString(aValue))
      );
      return wSB.toString();
   }

   /**
    * "CRYPT:" is tested first; values starting with neither prefix, including null, give
    * KIND_NO_PREFIX.
    */
   public static int getKindOfCryptedPrefixedString(String aValue) {
      if (isCryptedPrefixedString(aValue)) {
         return KIND_PREFIX_CRYPT;
      } else {
         return isPassCryptedPrefixedString(aValue) ? KIND_PREFIX_CRYX3 : KIND_NO_PREFIX;
      }
   }

   public static boolean isCryptedPrefixedString(String aValue) {
      if (aValue != null && aValue.startsWith("CRYPT:")) {
         return true;
      }

      return false;
   }

   /**
    * True for any non-empty value whose first char is uppercase, which covers both prefixes;
    * X3Decrypt uses it to reject values too short to hold a prefix.
    */
   private static boolean isPrefixedCrypedValue(String aCrypedValue) {
      if (aCrypedValue != null && aCrypedValue.length() > 0 && Character.isUpperCase(aCrypedValue.charAt(0))) {
         return true;
      }

      return false;
   }

   public static boolean isPassCryptedPrefixedString(String aValue) {
      if (aValue != null && aValue.startsWith("CRYX3:")) {
         return true;
      }

      return false;
   }

   public static String JsCrypt(String aValue) throws CFacilitiesException {
      return JsCrypt(aValue, "x3 vient du froid");
   }

   /**
    * Null text, or a null or empty key, throws; empty text is returned unchanged before the key is
    * expanded.
    */
   public static String JsCrypt(String aText, String aKey) throws CFacilitiesException {
      if (!validArg(aText)) {
         throw new CFacilitiesException(111, "value null.");
      } else if (!validArgString(aKey)) {
         throw new CFacilitiesException(111, "key null or empty.");
      } else {
         int wTextLen = aText.length();
         if (wTextLen == 0) {
            return aText;
         } else {
            StringBuilder wResult;
            int wI;
            int textIndex;
            int keyIndex;
            wResult = new StringBuilder(wTextLen);
            // The key is repeated or cut to the text length, so aKey.charAt(wI) below is always in
            // range.
            aKey = jsToolPassLin(aText, aKey);

            for (wI = 0; wI < wTextLen; wI++) {
               textIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§".indexOf(aText.charAt(wI));
               if (textIndex == -1) {
                  throw new CFacilitiesException(111, "unsuported character in text.");
               }

               keyIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§".indexOf(aKey.charAt(wI));
               if (keyIndex == -1) {
                  throw new CFacilitiesException(111, "unsuported character in key.");
               }

               // The result is CHARS[(keyIndex − textIndex) mod CHARS_LEN]; running it again with
               // the same key gives keyIndex − (keyIndex − textIndex), which is textIndex again.
               // For example, key 'B' (1) and text 'A' (0) give 'B', and text 'B' with key 'B'
               // gives index 0, which is 'A'.
               wResult.append(jsToolSymbol(keyIndex, textIndex));
            }

            return wResult.toString();
         }
      }
   }

   private static boolean validArg(Object aArg) {
      return aArg != null ? true : false;
   }

   private static boolean validArgString(String aArg) {
      if (!validArg(aArg)) {
         return false;
      } else {
         return aArg.length() > 0 ? true : false;
      }
   }

   public static String JsDecrypt(String aValue) throws CFacilitiesException {
      return JsDecrypt(aValue, "x3 vient du froid");
   }

   /**
    * Works because the shift in JsCrypt is its own inverse, so encrypting twice with the same key
    * restores the text.
    */
   public static String JsDecrypt(String aCrypedValue, String aKey) throws CFacilitiesException {
      return JsCrypt(aCrypedValue, aKey);
   }

   // Repeats the key until it is as long as the text.
   private static String jsToolPassLin(String aText, String aKey) {
      int wTextLen = aText.length();
      StringBuilder wResult = new StringBuilder(wTextLen);
      // Number of whole key copies that fit in the text: a 7-char text with a 3-char key gets 2
      // copies, and the remainder below adds 1 more char of the key.
      int wNbAddComplete = new Double(Math.floor((double)(wTextLen / aKey.length()))).intValue();

      for (int wI = 0; wI < wNbAddComplete; wI++) {
         wResult.append(aKey);
      }

      int wReste = wTextLen - wNbAddComplete * aKey.length();
      wResult.append(aKey.substring(0, wReste));
      return wResult.toString();
   }

   private static char jsToolSymbol(int index, int shift) {
      // The last shift chars are moved to the front, so the char at position index is CHARS[(index
      // − shift) mod CHARS_LEN]; a shift of 0 leaves the alphabet unchanged.
      String wS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§"
            .substring(CHARS_LEN - shift, CHARS_LEN)
         + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~\"#\'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§"
            .substring(0, CHARS_LEN - shift);
      return wS.charAt(index);
   }

   public static String kindOfCryptedPrefixToString(int aKind) {
      switch (aKind) {
         case KIND_NO_PREFIX:
            return "Not Prefixed";
         case KIND_PREFIX_CRYPT:
            return "Prefix CRYPT";
         case KIND_PREFIX_CRYX3:
            return "Prefix CRYX3";
         default:
            // Unknown kind codes fall back to the unprefixed label.
            return "Not Prefixed";
      }
   }

   public static String X3Crypt(String aValue) throws CFacilitiesException {
      return X3Crypt(aValue, "x3 vient du froid");
   }

   /**
    * Values of up to 25 chars form one block with no separator; longer values are cut into 25-char
    * blocks, the last one possibly shorter, so a 60-char value becomes blocks of 25, 25 and 10
    * joined by two dots.
    */
   public static String X3Crypt(String aValue, String aKey) throws CFacilitiesException {
      if (aValue == null) {
         throw new CFacilitiesException(111, "The value to be crypted or decrypted is null.");
      } else if (aKey == null) {
         throw new CFacilitiesException(111, "private key null.");
      } else {
         int wMax = aValue.length();
         if (wMax <= BLOC_LENGTH) {
            return execX3Crypt(aValue, aKey);
         } else {
            StringBuilder wSB = new StringBuilder(wMax * 3);
            int wOffset = 0;

            while (wOffset < wMax) {
               if (wOffset > 0) {
                  wSB.append('.');
               }

               int wOffsetEnd = wOffset + BLOC_LENGTH;
               if (wOffsetEnd > wMax) {
                  wOffsetEnd = wMax;
               }

               String wBloc = aValue.substring(wOffset, wOffsetEnd);
               wSB.append(execX3Crypt(wBloc, aKey));
               wOffset += BLOC_LENGTH;
            }

            return wSB.toString();
         }
      }
   }

   public static String X3CryptPrefixedString(String aValue) throws CFacilitiesException {
      // Values that already carry the prefix are returned unchanged, so repeated calls never
      // encrypt twice; a null value fails the prefix test and then makes X3Crypt throw.
      return isCryptedPrefixedString(aValue) ? aValue : "CRYPT:".concat(X3Crypt(aValue, "x3 vient du froid"));
   }

   public static String X3CryptPrefixedString(String aValue, String aKey) throws CFacilitiesException {
      return isCryptedPrefixedString(aValue) ? aValue : "CRYPT:".concat(X3Crypt(aValue, aKey));
   }

   // One-way: even and odd positions are each hashed into three letters.
   public static String X3CyptPass(String aPass) {
      // A null password throws NullPointerException here; a digest already carrying the prefix
      // passes through unchanged, so calling this twice gives the same result.
      if (aPass.startsWith("CRYX3:")) {
         return aPass;
      } else {
         char[] wX3CytptedPass = new char[PREFIX_LENGTH];
         int wMax = aPass.length();
         int wNB = 1;

         // Chars at even positions fold into a running value that the modulus keeps below NB2; an
         // empty password leaves both sums at 1, so it always yields the same digest.
         for (int wI = 0; wI < wMax; wI += 2) {
            wNB = NB1 * CCharFacilities.char2CodeASCII(aPass.charAt(wI)) + wNB;
            wNB %= NB2;
         }

         // Three letters come from the same sum through different divisors, each reduced mod 26
         // before being passed with 'A' to int2Char.
         wX3CytptedPass[0] = CCharFacilities.int2Char('A', wNB % 26);
         wX3CytptedPass[1] = CCharFacilities.int2Char('A', wNB / 26 % 26);
         wX3CytptedPass[2] = CCharFacilities.int2Char('A', wNB / 97 % 26);
         wNB = 1;

         // Chars at odd positions get the same treatment, using NB3 and NB4 for the second three
         // letters.
         for (int wI = 1; wI < wMax; wI += 2) {
            wNB = NB3 * CCharFacilities.char2CodeASCII(aPass.charAt(wI)) + wNB;
            wNB %= NB4;
         }

         wX3CytptedPass[3] = CCharFacilities.int2Char('A', wNB % 26);
         wX3CytptedPass[4] = CCharFacilities.int2Char('A', wNB / 26 % 26);
         wX3CytptedPass[5] = CCharFacilities.int2Char('A', wNB / 97 % 26);
         return "CRYX3:".concat(new String(wX3CytptedPass));
      }
   }

   public static String X3Decrypt(String aValue) throws CFacilitiesException {
      return X3Decrypt(aValue, "x3 vient du froid");
   }

   public static String X3Decrypt(String aCrypedValue, String aKey) throws CFacilitiesException {
      if (aCrypedValue == null) {
         throw new CFacilitiesException(111, "The value to be crypted or decrypted is null.");
      } else if (aKey == null) {
         throw new CFacilitiesException(111, "private key null.");
      } else if (isPrefixedCrypedValue(aCrypedValue) && aCrypedValue.length() < PREFIX_LENGTH) {
         throw new CFacilitiesException(111, "CryptedPrefixedString not enought long.");
      } else {
         if (aCrypedValue.startsWith("CRYPT:")) {
            if (aCrypedValue.length() == PREFIX_LENGTH) {
               return "";
            }

            aCrypedValue = aCrypedValue.substring(PREFIX_LENGTH);
         }

         // Without a separator the whole value is one block; otherwise each '.'-delimited segment
         // is decoded on its own and the results are concatenated, mirroring X3Crypt.
         int wPos = aCrypedValue.indexOf('.');
         if (wPos == -1) {
            return execX3Decrypt(aCrypedValue, aKey);
         } else {
            int wMax = aCrypedValue.length();
            StringBuilder wSB = new StringBuilder(aCrypedValue.length());

            // wOffset jumps just past each dot, and the last segment runs to wMax because wPos is
            // set to wMax when no further dot is found.
            for (int wOffset = 0; wOffset < wMax; wOffset = wPos + 1) {
               wPos = aCrypedValue.indexOf('.', wOffset);
               if (wPos == -1) {
                  wPos = wMax;
               }
               String wBloc = aCrypedValue.substring(wOffset, wPos);
               wSB.append(execX3Decrypt(wBloc, aKey));
            }

            return wSB.toString();
         }
      }
   }

   public static String X3DecryptPrefixedString(String aCrypedValue) throws CFacilitiesException {
      return X3DecryptPrefixedString(aCrypedValue, "x3 vient du froid");
   }

   /**
    * Unlike X3Decrypt, values without the "CRYPT:" prefix are returned as they are rather than
    * decoded.
    */
   public static String X3DecryptPrefixedString(String aCrypedValue, String aKey) throws CFacilitiesException {
      if (aCrypedValue == null) {
         throw new CFacilitiesException(111, "The value to be crypted or decrypted is null.");
      } else if (aKey == null) {
         throw new CFacilitiesException(111, "private key null.");
      } else if (!aCrypedValue.startsWith("CRYPT:")) {
         return aCrypedValue;
      } else {
         return aCrypedValue.length() == PREFIX_LENGTH ? "" : X3Decrypt(aCrypedValue, aKey);
      }
   }
}
