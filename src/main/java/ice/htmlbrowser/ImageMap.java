package ice.htmlbrowser;

import java.net.URL;
import java.util.Vector;

/**
 * Shapes are tested in insertion order, and the first shape containing the point wins.
 */
class ImageMap {

  ////////////////////////////////////////
  ////       Instance Variables       ////
  ////////////////////////////////////////

  /** The java.net.URL of the image map.
   */
  private URL url;
  /** The list of geometric AreaShape defining the active part in the map.
   */
  private Vector shapes;
  /** The current polygon defined by a list of vertex.
   */
  private AreaPoly currentPoly;
  /** The shape that was hit (set by findShape()).
   */
  private AreaShape hitShape;

  ImageMap(URL url) {
    this.url = url;
    shapes = new Vector();
  }

  URL getURL() {
    return url;
  }

  void addRect(int x1, int y1, int x2, int y2, String link, String target) {
    AreaRect rect = new AreaRect(x1, y1, x2, y2, link, target);
    shapes.addElement(rect);
  }

  void addCircle(int x, int y, int r, String link, String target) {
    AreaCircle circle = new AreaCircle(x, y, r, link, target);
    shapes.addElement(circle);
  }

  void startPoly(String link, String target) {
    currentPoly = new AreaPoly(link, target);
  }

  /**
   * Vertices given outside startPoly/endPoly are ignored. A second startPoly discards an
   * unfinished polygon.
   */
  void addVertex(int x, int y) {
    if (currentPoly != null) {
      currentPoly.addVertex(x, y);
    }
  }

  void endPoly() {
    if (currentPoly != null) {
      shapes.addElement(currentPoly);
    }
    currentPoly = null;
  }

  /**
   * hitShape keeps the last successful hit, and a miss does not clear it. getLink and getTarget throw
   * NullPointerException until some call has returned true.
   */
  boolean findShape(int x, int y, int w, int h) {
    int count = shapes.size();
    for (int i = 0; i < count; i++) {
      AreaShape as = (AreaShape)shapes.elementAt(i);
      if (as.isInside(x, y, w, h)) {
        hitShape = as;
        return true;
      }
    }
    return false;
  }

  String getLink() {
    return hitShape.getLink();
  }

  String getTarget() {
    return hitShape.getTarget();
  }
}
