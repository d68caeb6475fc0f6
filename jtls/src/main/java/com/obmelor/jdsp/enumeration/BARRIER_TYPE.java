package com.obmelor.jdsp.enumeration;

/**
 * The barrier on a side of a terrain hex.
 */
public enum BARRIER_TYPE
{
   OPEN_TER(1),
   RIVER(2),
   WADI(3),
   TANK_DITCH(4),
   IMPASSABLE(5),
   NAVIG_RIVER(6),
   SHORE(7),
   SHORE_LCAC(8),
   PROB_TER(9),
   LIM_TER(10),
   DIFF_TER(11),
   HVY_BR_RIVER(12),
   BRIDGD_RIVER(13),
   LTY_BR_RIVER(14),
   HVY_BR_WADI(15),
   BRIDGD_WADI(16),
   LTY_BR_WADI(17),
   HVY_BR_DITCH(18),
   BR_TNK_DITCH(19),
   LTY_BR_DITCH(20),
   RESTR_AREA(21),
   MOD_RST_AREA(22),
   HLY_RST_AREA(23),
   H_BR_NAV_RIV(24),
   BR_NAV_RIVER(25),
   L_BR_NAV_RIV(26),
   FJORD(27),
   HVY_BR_FJORD(28),
   BRIDGD_FJORD(29),
   LTY_BR_FJORD(30),
   SHORE_NO_AMPHIB(31);

   private final int value;

   private BARRIER_TYPE(int value)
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
   public static BARRIER_TYPE getEnumeration(int value)
   {
      for (BARRIER_TYPE type : values())
         if (type.value == value) return type;
      return null;
   }

   /**
    * @throws NullPointerException when name is null.
    * @throws IllegalArgumentException when no type has that name.
    */
   public static BARRIER_TYPE getEnumeration(String name)
   {
      return valueOf(name);
   }
}
