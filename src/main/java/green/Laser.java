/*
 * Builds one line strip per ring from 2D laser points, lifting ring i to z = i*StepSize, and sets
 * the result as this shape's geometry.
 */
package green;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

/**
 * this contains an edge based laser slice, 
 * compressed into a single LineStripArray
 * 
 */


public class Laser  extends Shape3D {
    private Point3f[] verts;
    private Color3f[] colors;
    private int vertexCount = 0;
    private int[] valid; 

    final static Color3f theColor = new Color3f(0.1f,0.5f,0.1f);

    Laser(Point2f[][] data, int[] counts, int length , float StepSize ) {
	// Rings 0 through length inclusive are read, so data and counts need length+1 entries; valid
	// holds each strip's vertex count, e.g. counts 3 and 4 give strips of 3 and 4 and a
	// vertexCount of 7.
	valid = new int[length+1];
	for ( int i=0;i<=length;i++) {
	    vertexCount += counts[i];
	    valid[i] = counts[i];
	}
	
	verts = new Point3f[vertexCount];
	colors = new Color3f[vertexCount];
	
	// Fills the arrays ring by ring in the same order as valid, so each strip holds exactly its
	// own ring's points.
	int k =0; // total count
	for (int i=0;i<=length;i++) {
	    for (int j=0;j<counts[i];j++) {
		verts[k]= new Point3f(data[i][j].x,data[i][j].y,i*StepSize);
		colors[k] = theColor;
		++k;
	    }
	}

	LineStripArray lines = new LineStripArray(


						  vertexCount  
						  , GeometryArray.COORDINATES
						  |GeometryArray.COLOR_3, 
						  valid 
						  );
	
	lines.setCoordinates(0, verts);
	lines.setColors(0, colors);
	setGeometry(lines);
	setAppearance(null);
    }


}
