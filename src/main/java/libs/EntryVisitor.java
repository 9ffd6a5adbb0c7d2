/*
 * Visits archive entries in one of two modes set by the constructor used. Kind 0 forwards every
 * entry, with the stored name and job, to ActionNames.onEntry. Kind 1 gathers entries into two
 * lists: large ones into the first list and entries named document.xml into the second. The fields
 * hold different types per kind, so the casts in isVpType depend on the kind.
 */
package libs;

import java.util.ArrayList;

public final class EntryVisitor
extends TypeProbe {
   public final Object target;
   public final byte kind;
   public final Object sink;
   public Object largest;

   public EntryVisitor(ActionNames names, String name, ArchiveJob token) {
      super();
      this.kind = (byte)0;
      this.sink = names;
      this.largest = name;
      this.target = token;
   }

   @Override
   public final boolean isVpType(FileEntry7 os) {
      boolean entry;
      byte b = this.kind;
      Object sink = this.sink;
      Object target = this.target;
      switch(b) {
	      case 0: {
	         ((ActionNames)sink).onEntry(os, (String)this.largest, (ArchiveJob)target);
	         entry = false;
	         break;
	      }
	      default: {
	         if (!os.invalid) {
	        	 long size;
	        	 
	        	 // In kind 1, a category 16384 entry over 102400 bytes ends the visit here and is
	        	 // never checked for the document.xml name.
	        	 if (os.category == 16384 && (size = os.size) > 102400) {
	        		 Object fileEntry = this.largest;
	        		 FileEntry7 cast = (FileEntry7)fileEntry;
	 				 // Only a new size record is kept, so sizes 200000, 150000, 300000 add the
	 				 // first and third entries only; largest starts null in kind 1.
	 				 if (cast == null || size > cast.size) {
	 					((ArrayList)target).add(os);
	 					this.largest = os;
	 				 }
	 				
					
					 entry = false;
					 return entry;
	        	 }
	        	 
	        	 if (os.getFileName().equals("document.xml")) {
	        		 ((ArrayList)sink).add(os);
	        	 }
	         }

	         entry = false;
	     }
      }

      return entry;
   }

   /**
    * Kind 1 leaves largest unset, so the first large entry always qualifies.
    */
   public EntryVisitor(ArrayList large, ArrayList documents) {
      super();
      this.kind = (byte)1;
      this.target = large;
      this.sink = documents;
   }
}
