package green;

import blue.Point2F;
import blue.Surface32;

import javax.media.j3d.Shape3D;

/**
 * Cuts a flitch out of a log surface and builds
 * its outline as line strips.
 *  
 */


public class Flitch extends javax.media.j3d.Shape3D {

    private int maxLength; // length of arrays
    private int round;

    // vertices[i][j]  may have null elems
    private javax.vecmath.Point3f vertices[][]; 
    private int length;// length <= maxlength number in vertices actualy
    // right[i] right spline of i_th position of round data
    private javax.vecmath.Point3f right[][]; //deduced from round data 
    private javax.vecmath.Point3f left[][]; //deduced from round data 
    private int flitchLength;	
    private  int[] leftCount;
   private   int[] rightCount;
   private  javax.vecmath.Point3f[][] fun;
   private  int[] funCount;

    /**
     * build it
     * 
     * @param maxL maximum number of rings
     * @param R number of points per ring
     */
    public Flitch(int maxL ,int R) 
    {
	// Ring indices 0..maxL-1 exist, so the last ring index given to setLog must stay below maxL.
	maxLength = maxL;
	round = R;
	vertices = new javax.vecmath.Point3f[maxLength][R]; 
	right = new javax.vecmath.Point3f[maxLength][R]; 
	left = new javax.vecmath.Point3f[maxLength][R]; 

	fun = new  javax.vecmath.Point3f[maxLength][R];
	rightCount = new int[maxLength];
	leftCount = new int[maxLength];
    }


    /**
     * sets the log vertices from a set of ring points
     * 
     * @param data the ring points
     * @param L index of the last ring
     * @param stepSize distance between rings
     */
    public void setLog(javax.vecmath.Point2f data[][] , int L ,float stepSize) 
    {
	
    	int i=0,j=0;
       	// L is inclusive, so L+1 rings are read; an exception stops the copy, prints i and j, and
       	// leaves earlier rings set.
       	length = L;

	try {
	    for (i=0;i<=length;i++)//height of log
		{ 
		    for (j=0;j<round;j++) 
			{ 
			    // z grows with ring index, e.g. ring 3 with stepSize 0.5 lies at z 1.5.
			    vertices[i][j] = 
				new javax.vecmath.Point3f( 
							  data[i][j].x,
							  data[i][j].y,
							  // needs to be in physical units
							  i*stepSize);
			}
		}
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("i = "+i+" j = "+j);
	}

    }

    /**
     * sets the log vertices from a surface
     * 
     * @param surf the log surface
     */

    public void setLog(Surface32 surf) 
    {
	
    	int i=0,j=0;
	length = surf.logMaxI();
	float stepSize = surf.stepSize();
	Point2F data[][]  = surf.dataArray();
	try {
	    for (i=0;i<=length;i++)//height of log
		{ 
		    for (j=0;j<round;j++) 
			{ 
			    vertices[i][j] = 
				new javax.vecmath.Point3f( 
							  data[i][j].x,
							  data[i][j].y,
							  // needs to be in physical units
							  i*stepSize);
			}
		}
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("i = "+i+" j = "+j);
	}

    }

    
    /**
     * sets the edge splines (internal members). 
     *
     * @param height lower edge of the cut
     * @param thick thickness of the cut
     */
    public void saw(float height,float thick) {
       javax.vecmath.Point3f t;
       // Point 8 decides the lower early exit and supplies z for the single sealing point.
       int force =8;
       float flj;
       int prior,next;

       for ( int i=0;i<=length;i++ ) {//for all segs on log 
	   flj = vertices[i][force].z;
	   leftCount[i] = 0;// reset every side to 0 counters
	   rightCount[i] = 0;// 
	   {
	       // A ring that yields one point stores the same object first on both sides, so getShape
	       // draws that point three times.
	       if ( vertices[i][force].y <= height) {//early exit right wrt 0
		   right[i][rightCount[i]++] = new javax.vecmath.Point3f( 0.0f 
									 , height
									 ,flj);
		   left[i][leftCount[i]++] = right[i][0]; // seal point
		   continue;
	       }
	       if ( vertices[i][24].y >= (height +thick) )
		   {//early exit right wrt thick
		       right[i][rightCount[i]++] = new javax.vecmath.Point3f( 0.0f
									     , height+thick
									     ,flj);
		       left[i][leftCount[i]++] = right[i][0]; // seal point
		       continue;
		   }
	       prior = 24;
	       next = 25;
	       
	       // search upwards for the contact point with the cut
	       t = null;
	       // Stops at point 8 at the latest, since the check above left its y above height; the
	       // index wraps from 31 to 0.
	       while ( vertices[i][next].y < height) {
		   prior = next;
		   if ( ++next == 32) next =0;
	       }
	       // Only true when point 24 itself is at or above height, as every later prior lies below
	       // it.
	       if ( vertices[i][prior].y >= height ) {
		   t = new javax.vecmath.Point3f(vertices[i][prior]);
		   t.y -= height;
		   right[i][rightCount[i]++] = t; 
	       }
	       else {// interpolate
		   t = new javax.vecmath.Point3f();
		   // next is at or above height and prior below, so the denominator is positive; prior.y
		   // 2, next.y 6, height 3 give alpha 0.25.
		   float alpha = (height-vertices[i][prior].y)/(vertices[i][next].y- vertices[i][prior].y); 
		   t.interpolate(vertices[i][prior] , // tupel 3 f elem
				 vertices[i][next] , // point 3f elem
		                              alpha); 
		   // y is kept relative to the lower cut edge, so an interpolated contact lands at y 0.
		   t.y -= height;
		   right[i][rightCount[i]++] = t; 
	       }
	       // prior and next straddle the cut, next high, prior low
	       
	       // search forwards for the contact point with tube
	       while ( vertices[i][next].y < (height+thick)) {
		   t = new javax.vecmath.Point3f(vertices[i][next]);
		   t.y -= height;
		   right[i][rightCount[i]++] = t; 
		   prior = next;
		   if ( ++next == 32) next =0;
		   if ( next == 9) break;
	       }
	       // Stopping at 9 adds no upper contact point.
	       if ( next != 9) {
		   if ( vertices[i][next].y == (height+thick)) {
		       t = new javax.vecmath.Point3f(vertices[i][next]);
		       t.y -= height;
		       right[i][rightCount[i]++] = t; 
		   }
		   else if ( vertices[i][next].y > (height+thick)){ // interpolate 
		       t = new javax.vecmath.Point3f();
		       // prior lies below height+thick and next above it, so alpha stays between 0 and 1.
		       float alpha = (height+thick-vertices[i][prior].y)/(vertices[i][next].y- vertices[i][prior].y); 
		       t.interpolate( vertices[i][prior] , // tupel 3 f elem
				      vertices[i][next] , // point 3f elem
				      alpha); 
		       t.y -= height;
		       right[i][rightCount[i]++] = t; 
		   }
		   
	       }
	       // right side is done 
	       //------------------------------------------------------------
	       // cross over and do left side
	       prior = 24;
	       next = 23;
	       // go down until a hit is made
	       t = null;
	       // No wrap here: the walk runs down from 23 and ends at point 8 at the latest, for the
	       // same reason as on the right.
	       while ( vertices[i][next].y < height) {
		   prior = next;
		   --next;
	       }
	       if ( vertices[i][prior].y >= height ) {
		   t = new javax.vecmath.Point3f(vertices[i][prior]);
		   t.y -= height;
		   left[i][leftCount[i]++] = t; 
	       }
	       else {// interpolate
		   t = new javax.vecmath.Point3f();
		   float alpha = (height-vertices[i][prior].y)/(vertices[i][next].y- vertices[i][prior].y); 
		   t.interpolate(vertices[i][prior] , // tupel 3 f elem
				 vertices[i][next] , // point 3f elem
				 alpha); 
		   t.y -= height;
		   left[i][leftCount[i]++] = t; 
	       }
	       // prior and next straddle the cut, next high, prior low
	       
	       // search forwards for the contact point with tube
	       while ( vertices[i][next].y < (height+thick)) {
		   t = new javax.vecmath.Point3f(vertices[i][next]);
		   t.y -= height;
		   left[i][leftCount[i]++] = t; 
		   prior = next;
		   if ( --next == 7) break;
	       }
	       if ( next != 7) {
		   if ( vertices[i][next].y == (height+thick)) {
		       t = new javax.vecmath.Point3f(vertices[i][next]);
		       t.y -= height;
		       left[i][leftCount[i]++] = t; 
		   }
		   else if ( vertices[i][next].y > (height+thick)){ // interpolate 
		       t = new javax.vecmath.Point3f();
		       float alpha = (height+thick-vertices[i][prior].y)/(vertices[i][next].y- vertices[i][prior].y); 
		       t.interpolate( vertices[i][prior] , // tupel 3 f elem
				      vertices[i][next] , // point 3f elem
				      alpha); 
		       t.y -= height;
		       left[i][leftCount[i]++] = t; 
		   }
		   
	       }
	       // left side is done
	       //---------------------------------------------------------------
	       
	   }
	   

       }
	    
	    
    }
	    
	
    

    /**
       * geter 
       *
       * @return the flitchshape3d
       */
    Shape3D getShape () { 
	// A new shape on every call; this Flitch's own geometry is never set.
	javax.media.j3d.Shape3D shape = new javax.media.j3d.Shape3D();



	
	   int[] valid = new int[length+1];
	   int total=0, i;
	   for ( i=0;i<=length;i++) {
	       // Strip i holds the right points, the left points reversed, then right[i][0] again to
	       // close it; 3 right and 2 left give 6 vertices.
	       valid[i] = 1+rightCount[i]+leftCount[i];
	       total += valid[i];
	   }
	   
	   javax.vecmath.Point3f[] verts = new javax.vecmath.Point3f[total];
	   javax.vecmath.Color3f[] colors = new javax.vecmath.Color3f[total];
	   
	   javax.vecmath.Color3f theColor = new javax.vecmath.Color3f(1.0f,0.0f,0.0f);
	   
	   int j;
	   int k =0;
	   for (i=0;i<=length;i++) {
	       for ( j=0;j<rightCount[i];j++) {
		   verts[k] = right[i][j];
		   colors[k] = theColor;
		   ++k;
	       }
	       for ( j=leftCount[i]-1;j>=0;--j) {
		   verts[k] = left[i][j];
		   colors[k] = theColor;
		   ++k;
	       }
	       verts[k] = right[i][0];
	       colors[k] = theColor;
	       ++k;
	   }
	   
	   javax.media.j3d.LineStripArray lines = 
	       new javax.media.j3d.LineStripArray(total ,//pieces
						  javax.media.j3d.LineArray.COORDINATES
						  |javax.media.j3d.LineArray.COLOR_3, 
						  valid         
						  );
	   
	   lines.setCoordinates(0, verts);
	   lines.setColors(0, colors);
	   shape.setGeometry(lines);
	   shape.setAppearance(null);
	
    
	return shape;
    }
}
