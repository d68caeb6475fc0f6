package com.obmelor.jtls.terrain;

import java.io.Serializable;

/**
 * Coordinate is a double precision floating point coordinate for a single point
 * in an i,j-space representing the game map.
 */
public class Coordinate
      implements Serializable
{
   /**
    * The public fields below are written in place by cep_hex_to_coordinate.
    */
   private static final long serialVersionUID = 3487495895819393L;

   /**
    * The i coordinate on the game map.
    */
   public double i_point;
   /**
    * The j coordinate on the game map.
    */
   public double j_point;
}
