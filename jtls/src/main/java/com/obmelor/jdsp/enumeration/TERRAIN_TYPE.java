package com.obmelor.jdsp.enumeration;

/**
 * The terrain of a hex, which also sets its mobility.
 */
public enum TERRAIN_TYPE
{
   GOOD_ROAD(1),
   POOR_ROAD(2),
   OPEN(3),
   FOR_GOOD_RD(4),
   FOR_POOR_RD(5),
   FOREST(6),
   DSRT_GOOD_RD(7),
   DSRT_POOR_RD(8),
   DESERT(9),
   RUBBLED_CITY(10),
   CITY(11),
   MTN_GOOD_RD(12),
   MTN_POOR_RD(13),
   MOUNTAIN(14),
   OCEAN(15),
   SMALL_ISLAND(16);

   private final int value;

   private TERRAIN_TYPE(int value)
   {
      this.value = value;
   }

   public int get()
   {
      return value;
   }

   /**
    * @return the type of that value, or null when there is none.
    */
   public static TERRAIN_TYPE getEnumeration(int value)
   {
      for (TERRAIN_TYPE type : values())
         if (type.value == value) return type;
      return null;
   }

   /**
    * @throws NullPointerException when name is null.
    * @throws IllegalArgumentException when no type has that name.
    */
   public static TERRAIN_TYPE getEnumeration(String name)
   {
      return valueOf(name);
   }
}
