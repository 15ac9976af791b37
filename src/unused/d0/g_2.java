/*
 * Converts a packed color between two spaces. Space b turns the components into x, y and z, d
 * optionally scales them, and c's f builds the result with a as its target. The three-argument
 * constructor derives b, c and d from the two spaces and a render intent, then delegates.
 */
package d0;

import c0.w_2;

public class g_2 {
   public final c_2 a;
   public final c_2 b;
   public final c_2 c;
   public final float[] d;

   public g_2(c_2 destination, c_2 transformSource, c_2 transformDestination, float[] transform) {
      this.a = destination;
      this.b = transformSource;
      this.c = transformDestination;
      this.d = transform;
   }

   /**
    * Red, green, blue and alpha are read through w_2. Alpha skips the conversion and goes straight
    * to f.
    */
   public long a(long color) {
      float red = w_2.h(color);
      float green = w_2.g(color);
      float blue = w_2.e(color);
      float alpha = w_2.d(color);
      c_2 source = this.b;
      // x and y come packed into one long, z is read separately
      long xy = source.d(red, green, blue);
      float x = Float.intBitsToFloat((int) (xy >> 32));
      float y = Float.intBitsToFloat((int) (xy & 0xffffffffL));
      float z = source.e(red, green, blue);
      float[] transform = this.d;
      if (transform != null) {
         x *= transform[0];
         y *= transform[1];
         z *= transform[2];
      }
      return c.f(x, y, z, alpha, a);
   }

   public g_2(c_2 source, c_2 destination, int renderIntent) {
      long sourceModel = source.b;
      long rgbModel = b_2.a;
      // A space whose model equals b_2.a is replaced by j_2.a of it; any other space is used as
      // is.
      c_2 transformSource = b_2.a(sourceModel, rgbModel) ? j_2.a(source) : source;
      c_2 transformDestination = b_2.a(destination.b, rgbModel) ? j_2.a(destination) : destination;
      float[] transform;
      if (renderIntent == 3) {
         boolean sourceIsRgb = b_2.a(source.b, rgbModel);
         boolean destinationIsRgb = b_2.a(destination.b, rgbModel);
         // White points are only adapted when exactly one side is RGB
         if ((!sourceIsRgb || !destinationIsRgb) && (sourceIsRgb || destinationIsRgb)) {
            // The white comes from whichever side is RGB, cast to q_2. The other side uses j_2.e.
            s_2 whitePoint = ((q_2) (!sourceIsRgb ? destination : source)).d;
            float[] destinationWhite = j_2.e;
            float[] sourceWhite;
            if (sourceIsRgb) {
               sourceWhite = whitePoint.a();
            } else {
               sourceWhite = destinationWhite;
            }
            if (destinationIsRgb) {
               destinationWhite = whitePoint.a();
            }
            // Example: a source white of {2, 1, 1} over a destination white of {1, 1, 2} gives the
            // scale {2, 1, 0.5}, which method a multiplies into x, y and z.
            transform = new float[]{sourceWhite[0] / destinationWhite[0], sourceWhite[1] / destinationWhite[1], sourceWhite[2] / destinationWhite[2]};
         } else {
            transform = null;
         }
      } else {
         transform = null;
      }
      this(destination, transformSource, transformDestination, transform);
   }
}
