/*
 * Splits header-style text into HeaderValue items, each holding a value and a list of Cookie
 * name-value parameters. parseHeaderValues starts at index 0 and keeps calling parseHeaderValue,
 * which reads one comma-ended item. Each ';' inside the item hands the scan to parseNameValue,
 * which reads a name up to '=' and then a value through readValue or readQuotedValue. Every helper
 * returns the index where its caller resumes. Result and parameter lists are created lazily with
 * LazyThreadSafetyMode.NONE, and valuesOf yields an empty list for any list that was never filled.
 */
package app.core;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class CookieParser {
   /**
    * Returns the index of the ';' or ',' that stopped the name, not the index past it, so the
    * caller sees that separator next; after '=' it returns readValue's end instead. Example: in
    * "x; a=1, y" a scan from 2 hits '=' at 4, readValue(5) stops at the ',' at 6 with "1",
    * Cookie(a, 1) is added and 6 is returned.
    */
   public static final int parseNameValue(String text, int start, Lazy params) {
      int index;
      for(index = start; index <= StringsKt.getLastIndex(text); ++index) {
         char ch = text.charAt(index);
         if (ch == '=') {
            Pair valueResult = readValue(text, index + 1);
            int end = (Integer)valueResult.getFirst();
            String value = (String)valueResult.getSecond();
            addCookie(params, text, start, index, value);
            return end;
         }

         if (ch == ';' || ch == ',') {
            addCookie(params, text, start, index, "");
            return index;
         }
      }

      // The text ended inside the name, so the name is added with an empty value and the text
      // length is returned.
      addCookie(params, text, start, index, "");
      return index;
   }

   public static final void addCookie(Lazy params, String text, int start, int end, String value) {
      String name = trimmedSubstring(text, start, end);
      // Blank names, such as those from ";;" or a trailing ';', are dropped without forcing the
      // lazy list.
      if (name.length() == 0) {
         return;
      } else {
         ((List)params.getValue()).add(new Cookie(name, value));
      }
   }

   public static final int parseHeaderValue(String text, int start, Lazy items, boolean parametersOnly) {
      Lazy params = LazyKt.lazy(LazyThreadSafetyMode.NONE, PairListFactory.INSTANCE);
      // In parametersOnly mode the value ends at start, so it is empty and the whole item is read
      // as parameters; otherwise this stays null until the first ';'.
      Integer valueEnd;
      if (parametersOnly) {
         valueEnd = start;
      } else {
         valueEnd = null;
      }

      int index = start;
      while(index <= StringsKt.getLastIndex(text)) {
         char ch = text.charAt(index);
         // A comma closes the item. The value is cut at the first ';' if there was one, and at the
         // comma otherwise, and the returned index skips the comma. For "x; a=1, y" this adds
         // HeaderValue(x, [a=1]) and returns 7.
         if (ch == ',') {
            ((List)items.getValue()).add(new HeaderValue(trimmedSubstring(text, start, valueEnd != null ? valueEnd : index), valuesOf(params)));
            return index + 1;
         }

         if (ch == ';') {
            // Only the first ';' fixes where the value ends; later ones just start another
            // parameter.
            if (valueEnd == null) {
               valueEnd = index;
            }

            index = parseNameValue(text, index + 1, params);
         } else if (parametersOnly) {
            // This mode has no leading ';', so the parameter name starts at the current character.
            index = parseNameValue(text, index, params);
         } else {
            ++index;
         }
      }

      ((List)items.getValue()).add(new HeaderValue(trimmedSubstring(text, start, valueEnd != null ? valueEnd : index), valuesOf(params)));
      // End of text: the last item was added above, and returning the text length ends the loop in
      // parseHeaderValues.
      return index;
   }

   public static final String trimmedSubstring(String text, int start, int end) {
      String part = text.substring(start, end);
      return StringsKt.trim(part).toString();
   }

   /**
    * Returns the list only if something forced the lazy value; otherwise it returns an empty list
    * without creating one.
    */
   public static final List valuesOf(Lazy values) {
      List result;
      if (values.isInitialized()) {
         result = (List)values.getValue();
      } else {
         result = CollectionsKt.emptyList();
      }

      return result;
   }

   public static final Pair readValue(String text, int start) {
      // The text ended right after '=', so the value is empty and the position is unchanged.
      if (text.length() == start) {
         return TuplesKt.to(start, "");
      } else {
         if (text.charAt(start) == '"') {
            return readQuotedValue(text, start + 1);
         } else {
            int index;
            for(index = start; index <= StringsKt.getLastIndex(text); ++index) {
               char ch = text.charAt(index);
               // The returned end points at the separator itself.
               if (ch == ';' || ch == ',') {
                  return TuplesKt.to(index, trimmedSubstring(text, start, index));
               }
            }

            return TuplesKt.to(index, trimmedSubstring(text, start, index));
         }
      }
   }

   /**
    * Starts just after the opening quote. A '"' closes the value only when isValueEnd accepts what
    * follows it; otherwise the quote is kept as a literal character.
    */
   public static final Pair readQuotedValue(String text, int position) {
      StringBuilder builder = new StringBuilder();

      while(position <= StringsKt.getLastIndex(text)) {
         char ch = text.charAt(position);
         if (ch == '"' && isValueEnd(text, position)) {
            // The returned position is just past the closing quote, so trailing spaces and the ';'
            // are left for the caller.
            ++position;
            String result = builder.toString();
            return TuplesKt.to(position, result);
         }

         if (ch == '\\' && position < StringsKt.getLastIndex(text) - 2) {
            builder.append(text.charAt(position + 1));
            position += 2;
         } else {
            builder.append(ch);
            ++position;
         }
      }

      // unterminated quote: the opening quote is kept in the value
      String result = builder.toString();
      return TuplesKt.to(position, "\"" + result);
   }

   public static final List parseCookies(String text) {
      return parseHeaderValues(text, false);
   }

   /**
    * True when only spaces follow position before the end of text or a ';'. A ',' after the quote
    * gives false, so that quote stays part of the value. Example: in "\"a\" ;" with position 2,
    * the space at 3 is skipped and index 4 holds ';'.
    */
   public static final boolean isValueEnd(String text, int position) {
      int index;
      for(index = position + 1; index < text.length() && text.charAt(index) == ' '; ++index) {
      }

      boolean atEnd;
      if (index != text.length() && text.charAt(index) != ';') {
         atEnd = false;
      } else {
         atEnd = true;
      }

      return atEnd;
   }

   public static final List parseHeaderValues(String text, boolean parametersOnly) {
      // Null text gives an empty list.
      if (text == null) {
         return CollectionsKt.emptyList();
      } else {
         Lazy items = LazyKt.lazy(LazyThreadSafetyMode.NONE, ArrayListFactory.INSTANCE);

         int index;
         // Each call resumes where the previous one stopped. Empty text runs no iteration and
         // yields an empty list.
         for(index = 0; index <= StringsKt.getLastIndex(text); index = parseHeaderValue(text, index, items, parametersOnly)) {
         }

         return valuesOf(items);
      }
   }
}
