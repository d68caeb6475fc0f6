package com.obmelor.jtls.terrain;

import com.obmelor.jdsp.LatLon;

/**
 * CEPcoord represents a hex coordinate and offset within it.
 */
public class CEPcoord
      extends Coordinate
{

   private static final long serialVersionUID = 3487495895819393L;

   /**
    * The hex coordinate in X
    */
   public int    x_hex;
   /**
    * The hex coordinate in Y
    */
   public int    y_hex;
   /**
    * The offset in X within the hex.
    */
   public float  x_offset;
   /**
    * The offset in Y within the hex.
    */
   public float  y_offset;

   /**
    * Overriden toString method.
    *
    * @return the coordinate in a string
    */
   @Override
   public String toString()
   {
      return "CEPcoord: " + x_hex + " " + y_hex + " " + x_offset + " " + y_offset;
   }

   /**
    * Creates a CEPcoord at hex coordinate 0,0 (0.0,0.0).
    */
   public CEPcoord()
   {
   }

   /**
    * Creates a new CEPcoord at the given coordinate.
    *
    * @param ll Latitude and longitude of the new coordinate.
    */
   public CEPcoord(LatLon ll)
   {
      set(ll);
   }

   /**
    * Check to see if the coordinate has been changed.
    *
    * @return True if the hex or offset differs from the one the cached location is based on.
    */
   private boolean isCoordChanged()
   {
      // Floats are compared exactly, so any change to the public hex or offset fields makes the
      // cached location stale.
      return x_hex != _x_hex
             || y_hex != _y_hex
             || x_offset != _x_offset
             || y_offset != _y_offset;
   }

   /**
    * Returns the latitude/longitude of this coordinate. This is a cached value.
    *
    * @return The latitude/longitude of this coordinate.
    */
   public LatLon getLatLon()
   {
      // The location is computed lazily and rebuilt from the hex whenever the public fields no
      // longer match the recorded base.
      if (location == null || isCoordChanged()) resetLatlon(null);
      return location;
   }

   /**
    * Returns the latitude of this coordinate.
    *
    * @return The latitude of this coordinate.
    */
   public float getLat()
   {
      return getLatLon().getLat();
   }

   /**
    * Returns the longitude of this coordinate.
    *
    * @return The longitude of this coordinate.
    */
   public float getLon()
   {
      return getLatLon().getLon();
   }

   /**
    * Sets the coordinate latitude and longitude. In order to set its position
    * in the game map.
    *
    * @param ll Latitude and longitude to set this coordinate to.
    */
   public void set(LatLon ll)
   {
      // The location is stored first, then lat_lon_to_hex fills this object's hex and offset
      // fields from it.
      if (location == null) location = new LatLon();
      location.setValue(ll);
      HexFile.get().lat_lon_to_hex(location, this);
   }


   /**
    * A cached latitude and longitude. This keeps from having to create a new
    * object every time the getLatLon method is called, but must be validated
    * to always be in synch.
    */
   private LatLon location;

   /**
    * Resets the cached latitude and longitude.
    *
    * @param loc The latitude and longitude to cache, or null to compute it from the hex.
    */
   private void resetLatlon(LatLon loc)
   {
      // A null loc means the location is derived from the current hex and offset.
      if (loc == null)
      {
         loc = new LatLon();
         HexFile.get().hex_to_lat_lon(this, loc);
      }

      // Reuses the cached object rather than allocating a new one on each reset.
      if (location == null) location = new LatLon();
      location.setValue(loc);
      // Recording the base after caching keeps isCoordChanged false until a field changes again.
      resetLatlonBaseCoord();
   }

   /**
    * This stores the original hex and hex offset the location
    * is based on. Then if any of them are changed, then the
    * location needs to be recalculated.
    */
   private int   _x_hex;
   /**
    * This stores the original hex and hex offset the location
    * is based on. Then if any of them are changed, then the
    * location needs to be recalculated.
    */
   private int   _y_hex;
   /**
    * This stores the original hex and hex offset the location
    * is based on. Then if any of them are changed, then the
    * location needs to be recalculated.
    */
   private float _x_offset;
   /**
    * This stores the original hex and hex offset the location
    * is based on. Then if any of them are changed, then the
    * location needs to be recalculated.
    */
   private float _y_offset;

   /**
    * Reset the original hex and hex offset to the current value.
    */
   private void resetLatlonBaseCoord()
   {
      _x_hex = x_hex;
      _y_hex = y_hex;
      _x_offset = x_offset;
      _y_offset = y_offset;
   }

   /**
    * Sets the hex and offset. If loc is null, the latitude and longitude
    * are computed from the hex.
    *
    * @param x_hex
    * @param y_hex
    * @param x_offset
    * @param y_offset
    * @param loc
    */
   public void set(int x_hex
         , int y_hex
         , float x_offset
         , float y_offset
         , LatLon loc)
   {
      this.x_hex = x_hex;
      this.y_hex = y_hex;
      this.x_offset = x_offset;
      this.y_offset = y_offset;
      // The location is cached first, then cep_hex_to_coordinate writes the inherited i_point and
      // j_point from the new hex.
      resetLatlon(loc);
      HexFile.get().cep_hex_to_coordinate(this, this);
   }

   /**
    * Sets the hex with zero offset. The latitude and longitude are
    * computed from the hex.
    *
    * @param x_hex
    * @param y_hex
    */
   public void set(int x_hex, int y_hex)
   {
      set(x_hex, y_hex, 0f, 0f);
   }

   /**
    * Sets the hex and offset. The latitude and longitude are computed
    * from the hex.
    *
    * @param x_hex
    * @param y_hex
    * @param x_offset
    * @param y_offset
    */
   public void set(int x_hex
         , int y_hex
         , float x_offset
         , float y_offset)
   {
      set(x_hex, y_hex, x_offset, y_offset, null);
   }

   /**
    * Sets the hex and offset along with the given latitude and longitude.
    *
    * @param x_hex
    * @param y_hex
    * @param x_offset
    * @param y_offset
    * @param lat
    * @param lon
    */
   public void set(int x_hex
         , int y_hex
         , float x_offset
         , float y_offset
         , double lat
         , double lon)
   {
      set(x_hex
            , y_hex
            , x_offset
            , y_offset
            , new LatLon(lat, lon));
   }

   /**
    * Normalized the hex coordinate to the game board if it is not already
    * on the game board.
    */
   public void normalize()
   {
      // Hexes are numbered from 1, so x_hex 0 becomes 1 and 500 on a 300 column board becomes 300.
      // Offsets are left as they are. The cached location is rebuilt on the next getLatLon because
      // the hex no longer matches the recorded base.
      if (x_hex < 1) x_hex = 1;
      if (y_hex < 1) y_hex = 1;

      if (x_hex > HexFile.get().number_x_hexes)
         x_hex = HexFile.get().number_x_hexes;
      if (y_hex > HexFile.get().number_y_hexes)
         y_hex = HexFile.get().number_y_hexes;
   }

   /**
    * Checks to see if this position is within the playable game board.
    *
    * @return True of on the playable area of the game board, false otherwise.
    */
   public boolean onGameBoard()
   {
      // The board bounds are inclusive at both ends, matching the range normalize clamps to.
      return x_hex >= 1 && y_hex >= 1 && x_hex <= HexFile.get().number_x_hexes && y_hex <= HexFile.get().number_y_hexes;
   }

   /**
    * Returns the closes vertex of a terrain hex face that is closes to this
    * location
    *
    * @return The closes vertex of a terrain hex to the hex offset of this
    * coordinate.
    */
   public int closet_vertex()
   {
      return HexFile.closest_vertex(x_offset, y_offset);
   }

   /**
    * Returns the location in a Coordinate object
    *
    * @return The location of this CEPcoord.
    */
   public Coordinate getCoordinate()
   {
      // Refreshes i_point and j_point from the current hex first, so the copy reflects any direct
      // field edits. The copy is a new object, so changing it does not change this coordinate.
      HexFile.get().cep_hex_to_coordinate(this, this);
      Coordinate c = new Coordinate();
      c.i_point = i_point;
      c.j_point = j_point;
      return c;
   }
}
