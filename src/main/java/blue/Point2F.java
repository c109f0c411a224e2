package blue;

/**
 * A 2 coordinate point with both as floats, like green.Point2s.
 */
public class Point2F {
   public float x;
   public float y;

   public Point2F() {
      x = 0.0f; y = 0.0f;
   }

   public Point2F(float X, float Y) {
      x = X; y = Y;
   }

   public Point2F(Point2F in) {
      x = in.x; y = in.y;
   }
}
