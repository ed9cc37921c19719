/*
 * Defines the integer type codes that list items report through getType, so code holding a mixed
 * list of comics, ads and views can tell each element's kind apart.
 */
package jp.co.gartavia.comic.model.dto;

public interface ListableItem {
  final public static int TYPE_COMIC = 3;
  final public static int TYPE_BANNER_AD = 4;
  final public static int TYPE_VIEW = 5;
  final public static int TYPE_GRID_VIEW = 6;
  final public static int TYPE_VOLUME = 7;
  final public static int TYPE_REVIEW = 8;
  final public static int TYPE_RANKING = 9;
  final public static int TYPE_RECTANGLE_AD = 10;

  int getType();
}
