package libs;

public final class KeyTypeInfo {
   public int depth;
   public float weight;
   public int type;
   public int bits;
   public int count;

   public KeyTypeInfo(int type) {
      this.setType(type);
   }

   /**
    * 16 is narrow and 32 is wide; both count as mid.
    */
   public final boolean isMid() {
      return this.type == 16 || this.type == 32;
   }

   public final void setType(int newType) {
      this.type = newType;
      // Types 8 and any unlisted type get the default weight. isValid accepts only 2, 4, 8, 16, 32
      // and 64.
      switch (newType) {
         case 2:
            this.weight = TypeWeights.forType2;
            break;
         case 4:
            this.weight = TypeWeights.forType4;
            break;
         case 8:
         default:
            this.weight = TypeWeights.byDefault;
            break;
         case 16:
         case 32:
            this.weight = TypeWeights.forType16And32;
            break;
         case 64:
            this.weight = TypeWeights.forType64;
      }
   }

   /**
    * Type 16 stacks the title below a square thumbnail.
    */
   public final boolean isStacked() {
      return this.type == 16;
   }

   /**
    * Type 32 draws the title over a thumbnail that fills the cell.
    */
   public final boolean isOverlay() {
      return this.type == 32;
   }

   /**
    * Both thumbnail types centre the title across the cell, with no icon beside it.
    */
   public final boolean isCentered() {
      return isMid();
   }

   public final boolean isNarrow() {
      return this.type == 16;
   }

   public final boolean isValid() {
      return this.type == 2 || this.type == 8 || this.type == 4 || this.type == 64 || this.type == 16 || this.type == 32;
   }

   public final boolean isWide() {
      return this.type == 32;
   }
}
