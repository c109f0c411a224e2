package green;

import blue.LaserHead;

import javax.media.j3d.Appearance;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

/**
 * a laser scan surface built as a triangle mesh
 *  
 */


public class Scan {

  
    private javax.vecmath.Point3f vertices[][];// indexed [ring][point]
    private javax.vecmath.Point3f verts[];// this is sent to the TriangleArray
    private javax.vecmath.Vector3f normals[][];// the per-vertex normals
    private javax.vecmath.Vector3f norms[];// this is sent to the TriangleArray
    private float wrap[][];// wrap measure in mm since startpoint

    private javax.vecmath.Color3f[] colors; // this is sent to the TriangleArray
    private int vertexCount;
    private int triangleCount;

    private LaserHead lh;//

    private TexCoord2f[] texCoXY; // this is sent to the TriangleArray
    private TexCoord2f[] texCoYX; // this is sent to the TriangleArray
    private TexCoord2f[] texCoR; // this is sent to the TriangleArray
    private TexCoord2f[] texCoZ; // this is sent to the TriangleArray
    private TexCoord2f[] texCoWrap; // this is sent to the TriangleArray

    // range of y for the height texture
    private float zMax;
    private float zMin;

    final static javax.vecmath.Color3f theColor = new javax.vecmath.Color3f(0.1f,0.5f,0.1f);

    /**
     * builds a scan
     * 
     * @param lhIn the laser head holding the ring data
     */
    public Scan(LaserHead lhIn)
    {
	lh = lhIn;

	// Sized like the laser head's own arrays.
	vertices = new javax.vecmath.Point3f[LaserHead.MAX_RINGS][LaserHead.MAX_DATA];// angles increasing
	normals = new javax.vecmath.Vector3f[LaserHead.MAX_RINGS][LaserHead.MAX_DATA];//  the smooth normals
	wrap = new float[LaserHead.MAX_RINGS][LaserHead.MAX_DATA];//  the wrap distances

    	zMax  = -Float.MAX_VALUE;
    	zMin  =  Float.MAX_VALUE;
	
    	vertexCount = 0;
		
	javax.vecmath.Vector3f vect = new javax.vecmath.Vector3f();


	int i,j;
       	for(i=0;i<=lh.ringCount;i++)
	    for(j=0;j<lh.count[i];j++){
		vertices[i][j] = new 
		    javax.vecmath.Point3f(lh.data[i][j].x,	lh.data[i][j].y, i*lh.stepSize());
		normals[i][j] =  new  Vector3f();

		vertexCount++;
		
		// sets wrap on the fly
		if ( j == 0) wrap[i][j] = 0.0f;
		else {
		    // .. here d is the distance from last point
		    vect.scaleAdd( -1.0f , vertices[i][j], vertices[i][j-1]); 
		    // scaleAdd gives the previous point minus this one; wrap sums these chord lengths, so
		    // points (0,0), (3,4), (3,10) give 0, 5, 11.
		    wrap[i][j] = wrap[i][j-1]+vect.length();
		    
		}

		// collect the min and max y
		if (zMax < lh.data[i][j].y) zMax = lh.data[i][j].y;
		if (zMin > lh.data[i][j].y) zMin = lh.data[i][j].y; 
	    }


	//------------------------------------------------ normals array built
	// walk neighbouring rings by angle, one triangle per step
	int j1 = 0, j2 = 0;
	triangleCount = 0;
	// Merge walk by angle: each step adds one triangle and advances the ring with the smaller
	// angle, or the other once one is used up; counts 5 and 6 give 9 triangles. Each normal is
	// taken in the same turn, point on ni-1, point on ni, then the point walked to, so that all
	// face the head.
	for (int ni=1;ni<=lh.ringCount;ni++) {

	    j2=0;j1=0;// grid curearea walker
		
	    while ( j1 < lh.count[ni-1] &&j2 < lh.count[ni]) 
	    {  
		if (lh.angle[ni-1][j1]<= lh.angle[ni][j2] ) {// hi lft
		    if ( j1+1 < lh.count[ni-1]) {
	    		oneTNormal(ni-1,j1,ni,j2,ni-1,j1+1);
			j1 += 1;
		    }
		    else if (j2 +1< lh.count[ni]) {
			oneTNormal(ni-1,j1,ni,j2,ni,j2+1);
			j2 += 1;
		    }
		    else break;
		}
		else {//  lf <hi
		    if ( j2+1 < lh.count[ni]) {
			oneTNormal(ni-1,j1,ni,j2,ni,j2+1);
			j2 += 1;
		    }
		    else if (j1 +1 < lh.count[ni-1]) {
	    		oneTNormal(ni-1,j1,ni,j2,ni-1,j1+1);
			j1 += 1;
		    }
		    else break;

		}
	    
	    }
	} 

	
	//----------------- normals accumulated, now normalize them ---------
	for (i=0;i<=lh.ringCount;i++)
	    for (j=0;j<lh.count[i];j++)
		normals[i][j].normalize();
			    
	//----------------- now set up the contiguous segments for the trianglearray ---------
	verts = new javax.vecmath.Point3f[triangleCount*3];
	norms = new javax.vecmath.Vector3f[triangleCount*3];
	colors = new javax.vecmath.Color3f[triangleCount*3];
	
	texCoXY = new javax.vecmath.TexCoord2f[triangleCount*3]; 
	texCoYX = new javax.vecmath.TexCoord2f[triangleCount*3]; 
	texCoR = new javax.vecmath.TexCoord2f[triangleCount*3]; 
	texCoZ = new javax.vecmath.TexCoord2f[triangleCount*3]; 
	texCoWrap = new javax.vecmath.TexCoord2f[triangleCount*3]; 
	
	int k =0; // total number known now because triangleCount known
	// Must replay the first walk step for step so k ends at triangleCount*3; change both loops
	// together.
	for (int ni=1;ni<=lh.ringCount;ni++) {
	    j2=0;
	    j1=0;// grid curearea walker
	    while ( j1 < lh.count[ni-1] &&j2 < lh.count[ni]) {  
		if (lh.angle[ni-1][j1]<= lh.angle[ni][j2] ) {// hi lft
		    if ( j1+1 < lh.count[ni-1]) {
			oneTriangleVertex( k++, ni-1 , j1);
			oneTriangleVertex( k++, ni-1 , j1+1);
			oneTriangleVertex( k++, ni , j2);
			j1 += 1;
		    }
		    else if (j2 +1< lh.count[ni]) {
			oneTriangleVertex( k++, ni-1 , j1);
			oneTriangleVertex( k++, ni , j2);
			oneTriangleVertex( k++, ni , j2+1);
			j2 += 1;
		    }
		    else break;
		}
		else {//  lf <hi
		    if ( j2+1 < lh.count[ni]) {
			oneTriangleVertex( k++, ni-1 , j1);
			oneTriangleVertex( k++, ni , j2);
			oneTriangleVertex( k++, ni , j2+1);
			j2 += 1;
		    }
		    else if (j1 +1 < lh.count[ni-1]) {
			oneTriangleVertex( k++, ni-1 , j1);
			oneTriangleVertex( k++, ni-1 , j1+1);
			oneTriangleVertex( k++, ni , j2);
			j1 += 1;
		    }
		    else break;
		    
		}
	    
	    }
	} 
    }
    //-----------------------------------------
    private void oneTNormal(int i1,int j1, int i2, int j2, int i3, int j3) { 
	Vector3f n = normalizeTriangle( vertices[i1][j1], vertices[i2][j2], vertices[i3][j3] );
	// Each corner gets the unit normal weighted by the angle between its own two edges.
	Vector3f m = scaledN( n, vertices[i1][j1], vertices[i2][j2], vertices[i3][j3] );
	normals[i1][j1].add( m );
	m = scaledN( n, vertices[i2][j2], vertices[i1][j1], vertices[i3][j3] );	
	normals[i2][j2].add( m );
	m = scaledN( n, vertices[i3][j3], vertices[i2][j2], vertices[i1][j1] );
	normals[i3][j3].add( m );
	triangleCount++;
    
    }
    //-----------------------------------------
    private Vector3f normalizeTriangle( Point3f p1, Point3f p2, Point3f p3 ) {
	
	Vector3f v1 = new Vector3f( p2.x - p1.x, p2.y - p1.y, p2.z - p1.z );
	Vector3f v2  = new Vector3f( p3.x - p1.x, p3.y - p1.y, p3.z - p1.z );
        //cp of v1 x v2 = rgt hand norm
	Vector3f v3 = new Vector3f ( v1.y*v2.z - v1.z*v2.y
				     , v1.z*v2.x - v1.x*v2.z
				     , v1.x*v2.y - v1.y*v2.x);
	
	// A zero-area triangle gives n 0 and NaN components.
	float n = (float) Math.sqrt(v3.x*v3.x + v3.y*v3.y + v3.z*v3.z );

	v3.x /= n; v3.y /= n; v3.z /= n;

	return v3;
	
    }
    //------------------------------------------------------
    private Vector3f scaledN( Vector3f n, Point3f p1, Point3f p2, Point3f p3 ) {
	// n scaled by the corner angle at p1 between the edges to p2 and p3, never negative, so no
	// corner flips the normal; edges (2,0,0), (1,1,0) give pi/4.
	float f = new Vector3f( p2.x - p1.x, p2.y - p1.y, p2.z - p1.z )
	    .angle( new Vector3f( p3.x - p1.x, p3.y - p1.y, p3.z - p1.z ) );
	return new Vector3f( f*n.x, f*n.y, f*n.z );
        
  
    }
    private float hypot( float x, float y) {
	return (float) (Math.sqrt(x*x + y*y));
    }
    //---------------------- Tirangle Vertex---------------------------
	    

    private void oneTriangleVertex(int k,int i,int j) { 
	// Triangles share the grid's Point3f and Vector3f objects rather than copies.
	verts[k] = vertices[i][j];
	norms[k] = normals[i][j];
	colors[k] = theColor;

	texCoXY[k] = new TexCoord2f( vertices[i][j].x, vertices[i][j].y );
	texCoYX[k] = new TexCoord2f( vertices[i][j].y, vertices[i][j].x );
	// Distance from the axis, e.g. (3,4) gives 5.
	texCoR[k] = new TexCoord2f( 0.0f, hypot( vertices[i][j].x, vertices[i][j].y ) );
	// Maps y linearly onto 0..1 across zMin..zMax, e.g. -10..30 puts y 10 at 0.5; a flat scan
	// divides by zero.
	texCoZ[k] = new TexCoord2f( 0.0f,( vertices[i][j].y - zMin ) / (zMax- zMin) );
	// s runs along the log in z units, t along the ring in wrap distance.
	texCoWrap[k] = new TexCoord2f( i*lh.stepSize(), wrap[i][j] );
	
    }
    
 public Shape3D getShape(Appearance a , int contourMode)  { 
     Shape3D shape = new Shape3D();
     
     javax.media.j3d.TriangleArray  scan = 
	 new javax.media.j3d.TriangleArray(triangleCount*3 ,//pieces
					   javax.media.j3d.TriangleArray.COORDINATES   | 
					   javax.media.j3d.TriangleArray.COLOR_3       | 
					   javax.media.j3d.TriangleArray.NORMALS       | 
					   javax.media.j3d.TriangleArray.TEXTURE_COORDINATE_2);
     
     
     scan.setCoordinates(0, verts);
     scan.setColors(0, colors);
     scan.setNormals(0,norms);
     TexCoord2f[] texs = null;
     // Modes 0 to 4 choose the texture set; any other value passes null below.
     switch( contourMode ) {
     case 0:  texs =  texCoXY; break;
     case 1:  texs =  texCoR; break;
     case 2:  texs =  texCoWrap; break;
     case 3:  texs =  texCoZ; break;
     case 4:  texs =  texCoYX; break;
     default: break;
     }
     
     scan.setTextureCoordinates( 0, 0, texs );
     
     shape.setGeometry(scan);
     shape.setAppearance(a); 
     
     return shape;
 }
}
