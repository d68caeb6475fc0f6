/*
 * Holds a position as two floats in degrees and converts it to and from degrees-minutes-seconds
 * text. The String constructor matches the whole text against DMS and passes each coordinate's
 * four groups to degrees, which sums the parts and negates for S or W. toString goes the other way
 * through dms, which rounds to whole seconds, so reading back toString's text can differ from the
 * stored floats by up to half a second.
 */
package com.obmelor.jdsp;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A latitude and longitude in degrees, south and west negative.
 */
public class LatLon
      implements Serializable
{
   private static final long serialVersionUID = 3487495895819393L;

   /**
    * Degrees-minutes-seconds with a hemisphere letter, latitude then longitude, as in
    * "25-59-02N , 15-54-41W".
    */
   private static final Pattern DMS = Pattern.compile(
         "\\s*(\\d+)-(\\d+)-(\\d+(?:\\.\\d*)?)\\s*([NS])\\s*,\\s*(\\d+)-(\\d+)-(\\d+(?:\\.\\d*)?)\\s*([EW])\\s*",
         Pattern.CASE_INSENSITIVE);

   private float lat;
   private float lon;

   public LatLon()
   {
   }

   public LatLon(double lat, double lon)
   {
      // Narrowed to float, so a double argument keeps only about seven significant digits.
      this.lat = (float) lat;
      this.lon = (float) lon;
   }

   /**
    * @throws IllegalArgumentException when the text is not in the form toString writes.
    */
   public LatLon(String text)
   {
      Matcher m = DMS.matcher(text);
      // matches requires the entire text to fit the pattern, and the pattern itself allows white
      // space around the parts.
      if (!m.matches())
         throw new IllegalArgumentException("not a latitude and longitude: " + text);
      lat = degrees(m.group(1), m.group(2), m.group(3), m.group(4), 'S');
      lon = degrees(m.group(5), m.group(6), m.group(7), m.group(8), 'W');
   }

   private static float degrees(String d, String m, String s, String hemisphere, char negative)
   {
      // Degrees and minutes must be integers and only seconds may carry a fraction; 25-59-02 gives
      // 25 + 59/60 + 2/3600, about 25.98389.
      double value = Integer.parseInt(d) + Integer.parseInt(m) / 60.0 + Double.parseDouble(s) / 3600.0;
      // The hemisphere letter is compared in upper case, so n, s, e and w read the same as N, S, E
      // and W.
      return (float) (Character.toUpperCase(hemisphere.charAt(0)) == negative ? -value : value);
   }

   public float getLat()
   {
      return lat;
   }

   public float getLon()
   {
      return lon;
   }

   public void setLat(float lat)
   {
      this.lat = lat;
   }

   public void setLon(float lon)
   {
      this.lon = lon;
   }

   public void setValue(LatLon ll)
   {
      lat = ll.lat;
      lon = ll.lon;
   }

   private static String dms(float degrees, char positive, char negative)
   {
      // Rounds the absolute value to whole seconds before splitting it, so a rounding carry moves
      // into minutes and degrees: 25.98389 degrees is 93542 seconds, which prints as 25-59-02.
      long seconds = Math.round(Math.abs((double) degrees) * 3600.0);
      return String.format("%d-%02d-%02d%c", seconds / 3600, seconds / 60 % 60, seconds % 60, degrees < 0 ? negative : positive);
   }

   /**
    * The form LatLon(String) reads, to the nearest second.
    */
   @Override
   public String toString()
   {
      return dms(lat, 'N', 'S') + " , " + dms(lon, 'E', 'W');
   }
}
