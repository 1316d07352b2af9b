/*
 * A named city with an id and a list of map points.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;

public class City
{
   public int id;
   public String name;
   public ArrayList<TMDriverClasses.MapPoint> points=new ArrayList<TMDriverClasses.MapPoint>();

   @Override
   public City clone() throws CloneNotSupportedException
   {
      City clonedCity = new City();
      clonedCity.id = this.id;
      clonedCity.name = this.name;
      clonedCity.points = new ArrayList<TMDriverClasses.MapPoint>(points);
      return clonedCity;
   }
}
