/*
 * Holds one relative distinguished name as an array of attribute-value assertions, parsed either
 * from text split on '+' or from a DER-encoded SET. canonicalName() sorts the assertions and joins
 * their canonical values, and caches the result. equals and hashCode rely on it, so two names that
 * differ only in assertion order are equal. toString keeps the parsed order.
 */
package libs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RelativeDistinguishedName {
   public final Ava[] attributes;
   public volatile String canonicalCache;

   public RelativeDistinguishedName(String name) {
      Map map = Collections.EMPTY_MAP;
      List list = new ArrayList<>(3);
      int plus = name.indexOf('+');
      int start = 0;
      int count = 0;
      int from = 0;
      // Splits on '+' separators that are neither escaped nor inside quotes.
      for (; plus >= 0; plus = name.indexOf('+', from)) {
         count = Issuer.countBackslashes(from, plus, name) + count;
         // A '+' at index 0 is never a separator. Example: "cn=a+sn=b" yields the assertions
         // "cn=a" and "sn=b", while "cn=a\+b" stays one.
         if (plus > 0 && name.charAt(plus - 1) != '\\' && count != 1) {
            String part = name.substring(start, plus);
            // Empty parts, such as "cn=a++sn=b" or a trailing '+', are reported as an empty AVA in
            // the RDN.
            if (part.length() == 0) {
               ErrorThrower.throwIoMessage(StringConcat.buildMessage("empty AVA in RDN \"", name, "\""));
               throw null;
            }

            list.add(new Ava(new StringReader(part)));
            start = plus + 1;
            count = 0;
         }

         from = plus + 1;
      }

      String last = name.substring(start);
      if (last.length() == 0) {
         ErrorThrower.throwIoMessage(StringConcat.buildMessage("empty AVA in RDN \"", name, "\""));
         throw null;
      }

      list.add(new Ava(new StringReader(last)));
      this.attributes = (Ava[])list.toArray(new Ava[0]);
   }

   public final String canonicalName() {
      String canonicalName = this.canonicalCache;

      // The cache is volatile, so a race can compute the same string twice but never publishes a
      // partial one.
      if (canonicalName == null) {
         Map map = Collections.EMPTY_MAP;
         Map otherMap = Collections.EMPTY_MAP;
         Ava[] attributes = this.attributes;
         if (attributes.length == 1) {
            canonicalName = attributes[0].canonicalValue();
         } else {
            StringBuilder builder = new StringBuilder();
            List list = new ArrayList<>(attributes.length);
            for (int i = 0; i < attributes.length; i++) {
               list.add(attributes[i]);
            }

            // Sorting makes the canonical form independent of input order: "sn=b+cn=a" and
            // "cn=a+sn=b" give the same string.
            Collections.sort(list, AvaComparator.INSTANCE);
            for (int i = 0; i < list.size(); i++) {
               if (i > 0) {
                  builder.append('+');
               }

               builder.append(((Ava)list.get(i)).canonicalValue());
            }

            canonicalName = builder.toString();
         }

         this.canonicalCache = canonicalName;
      }

      return canonicalName;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (other instanceof RelativeDistinguishedName) {
         RelativeDistinguishedName distinguishedName = (RelativeDistinguishedName)other;
         // Names with different assertion counts are unequal without building either canonical
         // string.
         if (this.attributes.length == distinguishedName.attributes.length) {
            return this.canonicalName().equals(distinguishedName.canonicalName());
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return this.canonicalName().hashCode();
   }

   @Override
   public final String toString() {
      Ava[] attributes = this.attributes;
      if (attributes.length == 1) {
         return attributes[0].toString();
      }

      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < attributes.length; i++) {
         if (i != 0) {
            builder.append(" + ");
         }

         builder.append(attributes[i].toString());
      }

      return builder.toString();
   }

   public RelativeDistinguishedName(DerReader reader) {
      // 49 is the DER tag for a constructed SET. Both the outer value and the first byte of its
      // contents must carry it.
      if (reader.tag != 49) {
         ErrorThrower.throwIoMessage("X500 RDN");
         throw null;
      }

      DerInputStream stream = new DerInputStream(reader.getValueBytes());
      if ((stream.tag = (byte)stream.in.read()) != 49) {
         ErrorThrower.throwIoMessage("Set tag error");
         throw null;
      }

      DerReader[] values = stream.readValues(5);
      this.attributes = new Ava[values.length];

      for (int i = 0; i < values.length; ++i) {
         this.attributes[i] = new Ava(values[i]);
      }
   }
}
