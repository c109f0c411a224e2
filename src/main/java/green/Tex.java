package green;

import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.net.URL;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;

/**
 * Texture creator, for red/green checkerboard
 * texture, and blue/red texture for the Z axis. 
 * <p>
 * It also holds a texture for the earth, and contour many-grid. 
 */
public class Tex {
   /**
    * Each texture is built on its first request and kept here. Later calls return the same object,
    * so any change to a returned texture is seen by every caller.
    */
   private static Texture checkerboardTexture;
   private static Texture checkerboard2x2Texture;
   private static Texture worldTexture;
   private static Texture contourLineTexture;
   private static Texture contourPlaneTexture;
   private static Texture blueRedOnZTexture;

   /**
    * Make a 16x16 red/black checkerboard
    */
   public static Texture checkerboard() {
      if (checkerboardTexture != null)
         return checkerboardTexture;
      
      int height = 16, width = 16;  // any texture must be sized 2^n
      int theRed[]   = { 0xFF, 0, 0},
          black[] = { 0, 0, 0};
      
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      WritableRaster wraster = bi.getRaster();

      int[] current = theRed;

      // The row toggle and the 16 pixel toggles (an even count) make each line start on the
      // opposite color. With an odd width the two toggles would cancel and every line would be the
      // same.
      for (int i = 0; i < height; i++) {
         if (current == black)
            current = theRed;
         else
            current = black;
         for (int j = 0; j < width; j++) {
            // Colors are compared by reference, so current must always be one of the two arrays
            // above.
            if (current == black)
               current = theRed;
            else
               current = black;

            // i is passed as x and j as y. This only works because width equals height.
            wraster.setPixel(i,j, current);
         }
      }

      ImageComponent2D myIm = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
      // BASE_LEVEL with only level 0 set means no mipmaps. The image must match the width and
      // height given here.
      Texture2D myTex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 
                                      width, height);
      myTex.setImage(0, myIm);
      checkerboardTexture = myTex;
      return myTex;
   }

   /**
    * Make a 2x2 red/green checkerboard
    */
   public static Texture checkerboard2() {
      if (checkerboard2x2Texture != null)
         return checkerboard2x2Texture;
      
      int height = 2, width = 2;  // any texture must be sized 2^n
      int theRed[]   = { 0xFF, 0, 0}, 
          green[] = { 0, 255, 0};
      
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      WritableRaster wraster = bi.getRaster();

      // Pixels (0,0) and (1,1) are red and the other two are green.
      wraster.setPixel(0,0,theRed);
      wraster.setPixel(0,1,green);
      wraster.setPixel(1,0,green);
      wraster.setPixel(1,1,theRed);

      ImageComponent2D myIm = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
      Texture2D myTex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 
                                      width, height);
      myTex.setImage(0, myIm);
      checkerboard2x2Texture = myTex;
      return myTex;
   }


   /**
    * Make a 128x1 colored grid for contour lines
    */
   public static Texture contourLine() {
      if (contourLineTexture != null)
         return contourLineTexture;
      
      int width = 1, height = 128;  // any texture must be sized 2^n
      int dgreen[]   = { 0, 0x4F, 0}, // dark green
          green[] = { 0, 255, 0}; // regular green
      int[] current = dgreen;
      
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      WritableRaster wraster = bi.getRaster();

      for (int i = 0; i < width; i++) {
         for (int j = 0; j < height; j++) {
            // There is one bright row in every 8: rows 4, 12, ..., 124, so 16 lines over 128 rows.
            if (j%8 == 4)
               current = green;
            else
               current = dgreen;
    
            wraster.setPixel(i,j, current);
         }
      }

      ImageComponent2D myIm = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
      Texture2D myTex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, width, height);
      myTex.setImage(0, myIm);
      contourLineTexture = myTex;
      return myTex;
   }

   /**
    * Make a 32x32 colored tic marked grid for contour plane.
    */
   public static Texture contourPlane() {
      if (contourPlaneTexture != null)
         return contourPlaneTexture;
      
      int height = 32, width = 32;  // any texture must be sized 2^n
      int dbluegreen[]   = { 0, 0x4F, 0x4F}, // dark blue green
          green[] = { 0, 255, 0},     // regular green
          blue[]  = { 0, 0, 255};    // regular blue
      int[] current = dbluegreen;
      
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      WritableRaster wraster = bi.getRaster();

      // we start with a rect of dark blue green, 
      for (int i = 0; i < width; i++) {
         for (int j = 0; j < height; j++) {
            wraster.setPixel(i,j, current);
         }
      }
      // then a green horizontal line
      current = green;
      // i is used as y here, so the green line fills the last row, y = 31.
      int i = height - 1;
      for (int j = 0; j < width; j++) {
         wraster.setPixel(j,i, current);
      }

      // then a blue vertical line
      current = blue;
      // This is drawn after the green line, so the shared corner (31,31) ends up blue.
      i = width - 1;
      for (int j = 0; j < height; j++) {
         wraster.setPixel(i,j, current);
      }


      ImageComponent2D myIm = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
      Texture2D myTex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 
                                      width, height);
      myTex.setImage(0, myIm);
      contourPlaneTexture = myTex;
      return myTex;
   }

   /**
    * Make a 1x64 texture for the Z axis - 
    * consists of 64 colors, red/purple/blue
    */
   public static Texture blueRedOnZ() {
      if (blueRedOnZTexture != null)
         return blueRedOnZTexture;
      
      int height = 64, width = 1;  // any texture must be sized 2^n
      
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      WritableRaster wraster = bi.getRaster();
      int maxHeight = 256;  // color
      // 256 / 64 = 4, so over rows 0..63 blue runs 0..252 and red runs 255..3, both within 0..255.
      // A height above 256 would make this 0 and give a single color.
      int increment =  maxHeight / height;

      for (int i = 0; i < width; i++) {
         for (int j = 0; j < height; j++) {
             int[] current = new int[3];
             current[2] = j * increment;     // blue
             current[1] = 0;
             current[0] = 0xFF - j * increment; // red
             wraster.setPixel(i,j, current);
         }
      }

      ImageComponent2D myIm = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
      Texture2D myTex = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, 
                                      width, height);
      myTex.setImage(0, myIm);
      
      blueRedOnZTexture = myTex;
      return myTex;
   }

   /**
    * Get the earth if we have it.
    */
   public static Texture earth() {
      // This returns null until earth(Component) has loaded the texture.
      return worldTexture;
   }

   /**
    * Load the earth texture.
    */
   public static Texture earth(Component component) {
      if (worldTexture != null)
         return worldTexture;

      // The path is absolute, so it is resolved from the classpath root, not from this package.
      URL jpgURL = Tex.class.getResource("/green/earth.jpg");
      worldTexture = new TextureLoader(jpgURL, component).getTexture();

      return worldTexture;
   }
 
   /**
    * Load a texture from a file. 
    */
   public static Texture textureFromFile(String filename, Component comp) {
      // This is not cached: every call loads the file again and returns a new texture.
      return new TextureLoader(filename,comp).getTexture();
   }

}
