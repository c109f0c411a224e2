/*
 * Builds a Java 3D shape of three red line segments from the origin, one along each axis, with the
 * x and y segments of length 1 and the z segment of length 6. Each call refills the shared static
 * point and colour arrays before copying them into a new geometry.
 */
package green;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

public class Axis {

  static Point3f[] lines  = new Point3f[6];
  static Color3f[] color  = new Color3f[6];
  static Color3f   red    = new Color3f(1.0f, 0.0f, 0.0f);
  static Color3f   green  = new Color3f(0.0f, 1.0f, 0.0f);
  static Color3f   blue   = new Color3f(0.0f, 0.0f, 1.0f);

  public static Shape3D smallAxis() {
    lines[0]          = new Point3f( 0.0f,  0.0f,  0.0f);
    lines[1]          = new Point3f( 1.0f,  0.0f,  0.0f);
    
    // LineArray draws each consecutive pair of points as its own segment, so the origin is
    // repeated as the start of the second and third segments.
    lines[2]          = lines[0];
    lines[3]          = new Point3f( 0.0f,  1.0f,  0.0f);

    lines[4]          = lines[0];
    lines[5]          = new Point3f( 0.0f,  0.0f,  6.0f);

    color[0]          = red; 
    color[1]          = red;
    color[2]          = red; 
    color[3]          = red;
    color[4]          = red; 
    color[5]          = red;

    LineArray line = 
      new LineArray(6, 
		    LineArray.COORDINATES | LineArray.COLOR_3);

    line.setCoordinates(0, lines);
    line.setColors(0, color);

    Shape3D shape = new Shape3D();
    shape.setGeometry(line);
    shape.setAppearance(null);

    return shape;
  }

}
