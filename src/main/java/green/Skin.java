/*
 * Builds a closed tube mesh from a grid of 2D cross-section rings stacked along z, then hands it
 * to Java 3D as shapes. Each constructor turns its input into a Point2f grid of length+1 sections
 * by round vertexes and calls SkinInit. SkinInit lifts the points to 3D, computes angle-weighted
 * vertex normals, section centers and a y range, then fills five texture coordinate sets for the
 * side and for both end caps. barkSurface wraps the side in triangle strips and cutSurface closes
 * the two ends with triangle fans; both pick one texture set by contourMode and read only the
 * state SkinInit leaves behind.
 */
package green;

import blue.Point2F;
import blue.Surface32;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleFanArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

public class Skin {
    /**
     * Indexed [section][vertex]; after SkinInit, column round holds the same objects as column 0,
     * so strips can close the ring.
     */
    private Point3f[][] vertices; // list of all vertex locations
    private Vector3f[][] normals; // array of normal vectors
    private Point3f[] center; // center of each cross section
    private TexCoord2f[][] texCoXY; // Texture coordinates proportional to xy
    private TexCoord2f[][] texCoYX; // Texture coordinates proportional to yx
    private TexCoord2f[][] texCoR; // Texture coordinates proportional to radius
    private TexCoord2f[][] texCoZ; // Texture coordinates from x and normalized height
    private TexCoord2f[][] texCoWrap; // Texture coordinates
    private Point3f[] endCenter; // centers of bottom and top ends
    private Vector3f[] endNormal; // normal vector at bottom and top ends
    private Point3f[] frontVertex; // vertexes of front edge polygon
    private Vector3f[] frontNormal; // normals of front edge polygon
    /**
     * Cap texture coordinates for the ring of section 0, one array per mode, filled by the texture
     * methods and read by cutSurface; unlike the side arrays they hold just round entries, with no
     * seam copy.
     */
    private TexCoord2f[] frontTexXY;
    private TexCoord2f[] frontTexYX;
    private TexCoord2f[] frontTexR;
    private TexCoord2f[] frontTexZ;
    private TexCoord2f[] frontTexWrap;
    private Point3f[] rearVertex; // vertexes of rear edge polygon
    private Vector3f[] rearNormal; // normals of rear edge polygon
    /**
     * Same as the front arrays but for the ring of the last section.
     */
    private TexCoord2f[] rearTexXY;
    private TexCoord2f[] rearTexYX;
    private TexCoord2f[] rearTexR;
    private TexCoord2f[] rearTexZ;
    private TexCoord2f[] rearTexWrap;
    private int length; // # of cross sections, numbered 0 to length
    private int round; // # of vertexes in each cross section, numbered 0 to
                // round-1
    private float stepSize; // spaceing between cross sections
    /**
     * Largest y of vertex 8 and smallest y of vertex 24 across all sections, set by SkinInit and
     * used to rescale height texture coordinates.
     */
    float zMax, zMin;

    /**
     * Reads data as consecutive x,y pairs, section by section, so it must hold at least 2*(L+1)*R
     * floats; with L=1 and R=32 that is 128 values, and data[2] is the x of section 0, vertex 1.
     */
    public Skin(float[] data, int L, int R, float stepSize) {

        Point2f[][] tmp = new Point2f[L + 1][R];
        // convert float array to Point2F array
        int k = 0;
        for (int i = 0; i <= L; i++) {
            for (int j = 0; j < R; j++) {
                float a = data[k++], b = data[k++];
                tmp[i][j] = new Point2f(a, b);
            }
        }
        SkinInit(tmp, L, R, stepSize);
    }

    public Skin(Point2f[][] data, int L, int R, float stepSize) {
        SkinInit(data, L, R, stepSize);
    }

    /**
     * Always uses 32 vertexes per ring, takes the section count from logMaxI and the spacing from
     * stepSize; dataArray must supply at least logMaxI+1 rows of 32 points.
     */
    public Skin(Surface32 s) {
        // constructs from Surface32 object
        int L = s.logMaxI(), R = 32;
        Point2f[][] tmp = new Point2f[L + 1][R];
        Point2F[][] data = s.dataArray();
        // convert Point2F array to Point2f array
        for (int i = 0; i <= L; i++) {
            for (int j = 0; j < R; j++) {
                float a = data[i][j].x, b = data[i][j].y;
                tmp[i][j] = new Point2f(a, b);
            }
        }
        SkinInit(tmp, L, R, s.stepSize());
    }

    /**
     * Position 1 selects section 0 at z 0, position 2 the last section at z length, and any other
     * value the middle section. In the middle case the index is length/2 rounded down while z
     * keeps the half, so length 5 gives section 2 but z = 2.5*stepSize. x is averaged from
     * vertexes 0 and 16 and y from 8 and 24, so round must be at least 25.
     */
    public Vector3f getCenter(int position) {
        int i = length / 2;
        float z = (float) length / 2.0f;
        switch (position) {
            case 1:
                i = 0;
                z = 0.0f;
                break;
            case 2:
                i = length;
                z = (float) length;
                break;
        }
        return new Vector3f((vertices[i][0].x + vertices[i][16].x) / 2,
                (vertices[i][8].y + vertices[i][24].y) / 2,
                stepSize * z);
    }

    /**
     * Distance of (x, y) from the origin, computed in double and narrowed to float.
     */
    private float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Prints the x of vertex 0 for every section, 0 through length.
     */
    public void threeOClock() {
        for (int i = 0; i <= length; i++) {
            System.out.println("Skin[" + i + "][0].x = "
                    + vertices[i][0].x);
        }
    }

    /**
     * Unrolls each ring: u grows with the section's z as i*stepSize/2, and v is half the arc
     * length walked from vertex 0 along the polygon edges. Reads endCenter, so SkinInit must set
     * it first.
     */
    private void wrapTexCoord() {
        float girth = 0.0f;
        Vector3f edge = new Vector3f();
        int i, j;
        texCoWrap = new TexCoord2f[length + 1][round + 1];
        for (i = 0; i <= length; i++) {
            for (j = 0; j < round; j++) {
                if (j == 0) {
                    girth = 0.0f;
                } else {
                    edge.scaleAdd(-1.0f, vertices[i][j - 1],
                            vertices[i][j]);
                    girth += edge.length();
                }
                texCoWrap[i][j] = new TexCoord2f(
                        (float) i * stepSize / 2, girth / 2);
            }
            // The seam column gets the full perimeter instead of 0, so the last quad of a strip
            // does not map back across the texture; for a unit-square ring, v runs 0, 0.5, 1, 1.5,
            // then 2 at the seam.
            edge.scaleAdd(-1.0f, vertices[i][round - 1],
                    vertices[i][0]);
            girth += edge.length();
            texCoWrap[i][round] = new TexCoord2f(
                    (float) i * stepSize / 2, girth / 2);
        }
        frontTexWrap = new TexCoord2f[round];
        rearTexWrap = new TexCoord2f[round];
        // Cap coordinates are each vertex's offset from the cap center, halved, so the center
        // itself maps to (0,0), matching what cutSurface uses for this mode.
        for (j = 0; j < round; j++) {
            frontTexWrap[j] = new TexCoord2f(
                    (vertices[0][j].x - endCenter[0].x) / 2,
                    (vertices[0][j].y - endCenter[0].y) / 2);
            rearTexWrap[j] = new TexCoord2f(
                    (vertices[length][j].x - endCenter[1].x) / 2,
                    (vertices[length][j].y - endCenter[1].y) / 2);
        }
    }

    /**
     * u is fixed at 0 and v is each vertex's in-plane distance from its section center, so the
     * texture varies only outward from the center. The loop reaches column round, which SkinInit
     * has already pointed at vertex 0, and it needs center filled first.
     */
    private void radialTexCoord() {
        int i, j;
        texCoR = new TexCoord2f[length + 1][round + 1];
        for (i = 0; i <= length; i++) {
            for (j = 0; j <= round; j++) {
                texCoR[i][j] = new TexCoord2f(
                        0.0f, // u is always 0.0f
                        hypot(vertices[i][j].x - center[i].x, vertices[i][j].y
                        - center[i].y));
            }
        }
        frontTexR = new TexCoord2f[round];
        rearTexR = new TexCoord2f[round];
        for (j = 0; j < round; j++) {
            frontTexR[j] = new TexCoord2f(
                    0.0f, hypot(vertices[0][j].x - center[0].x,
                    vertices[0][j].y - center[0].y));
            rearTexR[j] = new TexCoord2f(
                    0.0f, hypot(vertices[length][j].x - center[length].x,
                    vertices[length][j].y - center[length].y));
        }
    }

    /**
     * u is the raw x and v is y rescaled by zMin and zMax, so vertex 24 of the lowest section maps
     * to 0 and vertex 8 of the highest maps to 1. Because the range comes from those two vertexes
     * only, other vertexes may land outside 0..1, and if zMax equals zMin the float division
     * yields infinity or NaN.
     */
    private void heightTexCoord() {
        int i, j;
        texCoZ = new TexCoord2f[length + 1][round + 1];
        for (i = 0; i <= length; i++) {
            for (j = 0; j <= round; j++) {
                texCoZ[i][j] = new TexCoord2f(
                        vertices[i][j].x,
                        (((vertices[i][j].y - zMin) / (zMax - zMin))));
            }
        }
        frontTexZ = new TexCoord2f[round];
        rearTexZ = new TexCoord2f[round];
        for (j = 0; j < round; j++) {
            frontTexZ[j] = new TexCoord2f(
                    vertices[0][j].x, (vertices[0][j].y - zMin) / (zMax - zMin));
            rearTexZ[j] = new TexCoord2f(
                    vertices[length][j].x,
                    (vertices[length][j].y - zMin) / (zMax - zMin));
        }
    }

    /**
     * Planar projections: XY uses vertex x,y as u,v, and YX swaps the two.
     */
    private void contourTexCoord() {
        int i, j;
        texCoXY = new TexCoord2f[length + 1][round + 1];
        texCoYX = new TexCoord2f[length + 1][round + 1];
        for (i = 0; i <= length; i++) {
            for (j = 0; j <= round; j++) {
                texCoXY[i][j] = new TexCoord2f(
                        vertices[i][j].x, vertices[i][j].y);
                texCoYX[i][j] = new TexCoord2f(
                        vertices[i][j].y, vertices[i][j].x);
            }
        }
        frontTexXY = new TexCoord2f[round];
        rearTexXY = new TexCoord2f[round];
        frontTexYX = new TexCoord2f[round];
        rearTexYX = new TexCoord2f[round];
        for (j = 0; j < round; j++) {
            frontTexXY[j] = new TexCoord2f(vertices[0][j].x,
                    vertices[0][j].y);
            rearTexXY[j] = new TexCoord2f(vertices[length][j].x,
                    vertices[length][j].y);
            frontTexYX[j] = new TexCoord2f(vertices[0][j].y,
                    vertices[0][j].x);
            rearTexYX[j] = new TexCoord2f(vertices[length][j].y,
                    vertices[length][j].x);
        }
    }

    /**
     * Rebuilds all mesh state from scratch, so it can also be called again on an existing Skin.
     * The steps run in a fixed order, vertexes, normals, seam copies, centers, y range, then
     * texture sets, because each later step reads what the earlier ones stored.
     */
    public void SkinInit(Point2f[][] data, int L, int R, float stepSizeIn) {
        int i, j;
        length = L;
        round = R;
        // One extra column per section holds the seam copy of vertex 0, which is filled only after
        // the normals are done.
        vertices = new Point3f[length + 1][round + 1];
        normals = new Vector3f[length + 1][round + 1];
        center = new Point3f[length + 1];
        endCenter = new Point3f[2];
        endNormal = new Vector3f[2];
        stepSize = stepSizeIn;
        // copy Point 2f data to Point 3f array using stepSize for z

        for (i = 0; i <= length; i++) {
            for (j = 0; j < round; j++) {
                // Section i sits at z = i*stepSize; input x,y are copied unchanged.
                vertices[i][j] = new Point3f(data[i][j].x, data[i][j].y,
                        (float) i * stepSize);
                // Normals start at zero and accumulate a contribution from every triangle touching
                // the vertex.
                normals[i][j] = new Vector3f();
            }
        }
        // compute normal vectors

        Vector3f n, m;
        // Each quad between sections i and i+1 and vertexes j and j+1 splits into triangles
        // (i,j),(i+1,j),(i,j+1) and (i,j+1),(i+1,j),(i+1,j+1). Every corner adds the triangle's
        // unit normal weighted by its corner angle.
        for (i = 0; i < length; i++) {
            for (j = 0; j < round - 1; j++) {
                n = normalizeTriangle(vertices[i][j], vertices[i + 1][j],
                        vertices[i][j + 1]);
                m = scaledN(n, vertices[i][j], vertices[i + 1][j],
                        vertices[i][j + 1]);
                normals[i][j].add(m);
                m = scaledN(n, vertices[i + 1][j], vertices[i][j],
                        vertices[i][j + 1]);
                normals[i + 1][j].add(m);
                m = scaledN(n, vertices[i][j + 1], vertices[i + 1][j],
                        vertices[i][j]);
                normals[i][j + 1].add(m);
                n = normalizeTriangle(vertices[i][j + 1],
                        vertices[i + 1][j], vertices[i + 1][j + 1]);
                m = scaledN(n, vertices[i][j + 1], vertices[i + 1][j],
                        vertices[i + 1][j + 1]);
                normals[i][j + 1].add(m);
                m = scaledN(n, vertices[i + 1][j], vertices[i][j + 1],
                        vertices[i + 1][j + 1]);
                normals[i + 1][j].add(m);
                m = scaledN(n, vertices[i + 1][j + 1], vertices[i + 1][j],
                        vertices[i][j + 1]);
                normals[i + 1][j + 1].add(m);
            }
            // The closing quad joins vertex round-1 back to vertex 0 with the same two-triangle
            // split, so ring neighbors wrap around and no seam column vertex enters the sums.
            n = normalizeTriangle(vertices[i][round - 1],
                    vertices[i + 1][round - 1], vertices[i][0]);
            m = scaledN(n, vertices[i][round - 1],
                    vertices[i + 1][round - 1], vertices[i][0]);
            normals[i][round - 1].add(m);
            m = scaledN(n, vertices[i + 1][round - 1],
                    vertices[i][round - 1], vertices[i][0]);
            normals[i + 1][round - 1].add(m);
            m = scaledN(n, vertices[i][0], vertices[i + 1][round - 1],
                    vertices[i][round - 1]);
            normals[i][0].add(m);
            n = normalizeTriangle(vertices[i][0],
                    vertices[i + 1][round - 1], vertices[i + 1][0]);
            m = scaledN(n, vertices[i][0], vertices[i + 1][round - 1],
                    vertices[i + 1][0]);
            normals[i][0].add(m);
            m = scaledN(n, vertices[i + 1][round - 1], vertices[i][0],
                    vertices[i + 1][0]);
            normals[i + 1][round - 1].add(m);
            m = scaledN(n, vertices[i + 1][0], vertices[i + 1][round - 1],
                    vertices[i][0]);
            normals[i + 1][0].add(m);
        }
        /*
         * finishes off computation of normal vectors,
         * sets normal to one length
         */
        for (i = 0; i <= length; i++) {
            for (j = 0; j < round; j++) {
                // Normalizing the summed vectors gives the angle-weighted average direction.
                normals[i][j].normalize();
            }
            // The seam column shares the very objects of column 0, so a later change to one shows
            // up in the other.
            vertices[i][round] = vertices[i][0];
            normals[i][round] = normals[i][0];
        }
        // computes centers and normal vectors at ends

        endNormal[0] = new Vector3f(0.0f, 0.0f, -1.0f);
        endNormal[1] = new Vector3f(0.0f, 0.0f, +1.0f);
        for (i = 0; i <= length; i++) {
            center[i] = new Point3f(0.0f, 0.0f, 0.0f);
            for (j = 0; j < round; j++) {
                center[i].add(vertices[i][j]);
            }
            // Mean of the round ring vertexes, leaving out the seam copy so vertex 0 is not
            // counted twice.
            center[i].scale((float) (1.0 / round));
        }
        // The end centers are the same objects as center[0] and center[length].
        endCenter[0] = center[0];
        endCenter[1] = center[length];
        zMax = -Float.MAX_VALUE; // zMax grows to maximum value of y
        zMin = Float.MAX_VALUE; // zMin shrinks to minimum value of y
        for (i = 0; i <= length; i++) {
            // Only vertex 8 feeds zMax and only vertex 24 feeds zMin, so round must exceed 24.
            if (vertices[i][8].y > zMax) {
                zMax = vertices[i][8].y;
            }
            if (vertices[i][24].y < zMin) {
                zMin = vertices[i][24].y;
            }
        }
        // wrapTexCoord needs endCenter, radialTexCoord needs center and the seam column, and
        // heightTexCoord needs zMax and zMin, all of which are set above.
        wrapTexCoord();

        contourTexCoord();

        radialTexCoord();

        heightTexCoord();
    }

    /**
     * Lays out the side as one triangle strip per gap between sections, each alternating a vertex
     * of section i with the same index in section i+1 across columns 0 through round. With length
     * 3 and round 32 that is 3 strips of 66 vertexes, 198 in all. Vertexes of section i get one
     * color and those of section i+1 another.
     */
    public Shape3D barkSurface(Appearance a, int contourMode) {
        // creates bark TriStripArray, returns Shape3D
        int[] stripCount = new int[length];
        int i;
        for (i = 0; i < length; i++) {
            stripCount[i] = 2 * round + 2;
        }
        Shape3D shape = new Shape3D();
        int arrayLength = (2 * round + 2) * length;
        TriangleStripArray tube = // Create new TriangleStripArray.

                new TriangleStripArray(arrayLength,
                (GeometryArray.COORDINATES |
                GeometryArray.COLOR_4 |
                GeometryArray.NORMALS |
                GeometryArray.TEXTURE_COORDINATE_2),
                stripCount);
        Point3f[] verts = new Point3f[arrayLength];
        Vector3f[] norms = new Vector3f[arrayLength];
        Color4f[] colors = new Color4f[arrayLength];
        TexCoord2f[] texs = new TexCoord2f[arrayLength];
        Color4f theColor = new Color4f(0.5f, 0.1f, 0.1f, 0.3f);
        Color4f theColor2 = new Color4f(0.5f, 0.3f, 0.3f, 0.3f);
        TexCoord2f[][] texcoords = null;
        // Modes 0 to 4 select XY, radial, wrap, height and YX coordinates; any other value leaves
        // texcoords null, and the first lookup below throws NullPointerException.
        switch (contourMode) {
            case 0:
                texcoords = texCoXY;
                break;
            case 1:
                texcoords = texCoR;
                break;
            case 2:
                texcoords = texCoWrap;
                break;
            case 3:
                texcoords = texCoZ;
                break;
            case 4:
                texcoords = texCoYX;
                break;
        }


        int k = 0;
        int j;
        for (i = 0; i < length; i++) {
            for (j = 0; j <= round; j++) {
                verts[k] = vertices[i][j];
                norms[k] = normals[i][j];
                texs[k] = texcoords[i][j];
                colors[k] = theColor;
                k++;
                verts[k] = vertices[i + 1][j];
                norms[k] = normals[i + 1][j];
                texs[k] = texcoords[i + 1][j];
                colors[k] = theColor2;
                k++;
            }
        }
        // k counts the vertexes written; a mismatch only prints, and the shape is still built.
        if (k != arrayLength) {
            System.out.println("Mismatch in barkSurface k = " + k
                    + " arrayLength = " + arrayLength);
        }
        tube.setCoordinates(0, verts);
        tube.setColors(0, colors);
        tube.setNormals(0, norms);
        tube.setTextureCoordinates(0, 0, texs);
        shape.setGeometry(tube);
        shape.setAppearance(a);
        return shape;
    }

    /**
     * Closes both ends with two triangle fans of round+2 vertexes: the cap center, the ring of the
     * end section, then vertex 0 again. With round 32 each fan has 34 vertexes and the array holds
     * 68. Every cap vertex takes the flat cap normal, not the side normal from SkinInit.
     */
    public Shape3D cutSurface(Appearance a, int contourMode) { // creates end TriFanArray,
        // returns Shape3D

        int[] fanCount = new int[2];
        fanCount[0] = fanCount[1] = round + 2;
        int arrayLength = 2 * round + 4;
        TriangleFanArray ends = new TriangleFanArray(arrayLength,
                (GeometryArray.COORDINATES |
                GeometryArray.COLOR_4 |
                GeometryArray.NORMALS |
                GeometryArray.TEXTURE_COORDINATE_2),
                fanCount);
        Point3f[] verts = new Point3f[arrayLength];
        Vector3f[] norms = new Vector3f[arrayLength];
        TexCoord2f[] texs = new TexCoord2f[arrayLength];
        Color4f[] colors = new Color4f[arrayLength];
        Color4f theColor = new Color4f(0.1f, 0.5f, 0.1f, 0.3f);
        TexCoord2f[] rearTex = null;
        TexCoord2f[] frontTex = null;
        int k = 0;
        verts[k] = endCenter[0];
        norms[k] = endNormal[0];
        texs[k] = new TexCoord2f(endCenter[0].x, endCenter[0].y);
        colors[k] = theColor;
        // The center's coordinate is chosen to agree with the ring coordinates of the same mode:
        // radial and wrap measure from the center, so it maps to (0,0), and height rescales y by
        // the same zMin and zMax. Any other mode leaves frontTex null, which fails at the first
        // ring vertex.
        switch (contourMode) {
            case 0:
                texs[k] = new TexCoord2f(endCenter[0].x, endCenter[0].y);
                rearTex = rearTexXY;
                frontTex = frontTexXY;
                break;
            case 1:
                texs[k] = new TexCoord2f(0f, 0f);
                rearTex = rearTexR;
                frontTex = frontTexR;
                break;
            case 2:
                texs[k] = new TexCoord2f(0f, 0f);
                rearTex = rearTexWrap;
                frontTex = frontTexWrap;
                break;
            case 3:
                texs[k] = new TexCoord2f(endCenter[0].x, (endCenter[0].y - zMin) / (zMax - zMin));
                rearTex = rearTexZ;
                frontTex = frontTexZ;
                break;
            case 4:
                texs[k] = new TexCoord2f(endCenter[0].y, endCenter[0].x);
                rearTex = rearTexYX;
                frontTex = frontTexYX;
                break;
        }
        k++;
        int i;
        for (i = 0; i < round; i++) {
            verts[k] = vertices[0][i];
            norms[k] = endNormal[0];
            texs[k] = frontTex[i];
            colors[k] = theColor;
            k++;
        }
        // Repeating vertex 0 adds the last triangle of the fan, between vertex round-1 and vertex
        // 0.
        verts[k] = vertices[0][0];
        norms[k] = endNormal[0];
        texs[k] = frontTex[0];
        colors[k] = theColor;
        k++;
        // The rear fan starts at the top end center with the +z normal.
        verts[k] = endCenter[1];
        norms[k] = endNormal[1];
        colors[k] = theColor;
        switch (contourMode) {
            case 0:
                texs[k] = new TexCoord2f(endCenter[1].x, endCenter[1].y);
                break;
            case 1:
                texs[k] = new TexCoord2f(0f, 0f);
                break;
            case 2:
                texs[k] = new TexCoord2f(0f, 0f);
                break;
            case 3:
                texs[k] = new TexCoord2f(endCenter[1].x, (endCenter[1].y - zMin) / (zMax - zMin));
                break;
            case 4:
                texs[k] = new TexCoord2f(endCenter[1].y, endCenter[1].x);
                break;
        }
        k++;
        for (i = 0; i < round; i++) {
            verts[k] = vertices[length][i];
            norms[k] = endNormal[1];
            texs[k] = rearTex[i];
            colors[k] = theColor;
            k++;
        }
        verts[k] = vertices[length][0];
        norms[k] = endNormal[1];
        texs[k] = rearTex[0];
        colors[k] = theColor;
        // The rear fan's closing vertex fills the last slot, so k must reach exactly 2*round+4.
        if (++k != arrayLength) {
            System.out.println("Mismatch in cutSurface k = " + k
                    + " arrayLength = " + arrayLength);
        }
        ends.setCoordinates(0, verts);
        ends.setColors(0, colors);
        ends.setNormals(0, norms);
        ends.setTextureCoordinates(0, 0, texs);
        Shape3D shape = new Shape3D();
        shape.setGeometry(ends);
        shape.setAppearance(a);
        return shape;
    }

    /**
     * Cross product of p2-p1 and p3-p1, scaled to unit length; its direction follows the point
     * order, so swapping two points flips it. Collinear or coincident points give length 0 and NaN
     * components.
     */
    private Vector3f normalizeTriangle(Point3f p1, Point3f p2, Point3f p3) {
        // computes normal to triangle defined by 3 points
        Vector3f v1 = new Vector3f(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
        Vector3f v2 = new Vector3f(p3.x - p1.x, p3.y - p1.y, p3.z - p1.z);
        Vector3f v3 = new Vector3f(v1.y * v2.z - v1.z * v2.y,
                v1.z * v2.x - v1.x * v2.z,
                v1.x * v2.y - v1.y * v2.x);
        float norm = (float) Math.sqrt(v3.x * v3.x + v3.y * v3.y + v3.z * v3.z);
        v3.x /= norm;
        v3.y /= norm;
        v3.z /= norm;
        return v3;
    }

    /**
     * The weight is the corner angle, never negative: edges (1,0,0) and (0,1,0) give pi/2.
     */
    private Vector3f scaledN(Vector3f n, Point3f p1, Point3f p2, Point3f p3) {
        // scales normal n by the angle between the edges p1->p2 and p1->p3
        float f = new Vector3f(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z)
                .angle(new Vector3f(p3.x - p1.x, p3.y - p1.y, p3.z - p1.z));
        // The three weights one triangle hands out sum to pi, so a vertex's share grows with its
        // corner width; the result is not unit length, which is why SkinInit normalizes the sums
        // afterwards.
        return new Vector3f(f * n.x, f * n.y, f * n.z);
    }
}
