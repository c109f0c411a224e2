package green;

/**
 * A 2 coordinate point 
 * with both as short integers 
 * with no functions 
 * just like a Point2i but uses 1/2 the space
 * 
 */

public class Point2s {
   
    /**
     * Each coordinate holds -32768..32767 and is set directly, with no range check.
     */
    public short x;
    public short y;

    //-----------------------------------
    /**
     * default constructor resets everything 0 0
     */
    public Point2s() {
	x = 0; y=0;
    }
    //-----------------------------------
    /**
     * constructor from both coordinates
     * 
     * @param X the x coordinate
     * @param Y the y coordinate
     */
    public Point2s(short X, short Y) {
	x = X; y=Y;
    }

    // ----------------------------------
    /**
     * copy constructor
     * 
     * @param in the point to copy
     */
    public Point2s (Point2s in) {
	// Copies the values, so later changes to either point leave the other alone.
	x = in.x;  y = in.y;
    }

 
}
