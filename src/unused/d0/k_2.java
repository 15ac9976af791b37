/*
 * Defines a color space with two layouts chosen by d. With d 0, d and e turn L*a*b* components
 * into X, Y and Z scaled by the white point j_2.e using the CIE L*a*b* curves, and f turns X, Y
 * and Z back into clamped L*a*b*. Any other d clamps the components to [-2, 2] and passes them
 * through.
 */
package d0;

import c0.M_2;

public final class k_2 extends c_2 {
   // 0: L in [0, 100], other components in [-128, 128]; otherwise all components in [-2, 2]
   public final int d;

   public k_2(int id, int variant, long model, String name) {
      d = variant;
      super(id, name, model);
   }

   @Override
   public final float a(int component) {
      switch (d) {
         case 0:
            return component == 0 ? 100.0F : 128.0F;
         default:
            return 2.0F;
      }
   }

   @Override
   public final float b(int component) {
      switch (d) {
         case 0:
            return component == 0 ? 0.0F : -128.0F;
         default:
            return -2.0F;
      }
   }

   /**
    * Returns X in the high 32 bits and Y in the low 32 bits as raw float bits. v2 is ignored
    * because Z comes from e.
    */
   @Override
   public final long d(float v0, float v1, float v2) {
      switch (d) {
         case 0:
            {
               if (v0 < 0.0F) {
                  v0 = 0.0F;
               }
               if (v0 > 100.0F) {
                  v0 = 100.0F;
               }
               if (v1 < -128.0F) {
                  v1 = -128.0F;
               }
               float fy = (v0 + 16.0F) / 116.0F;
               float fx = (v1 > 128.0F ? 128.0F : v1) * 0.002F + fy;
               // Above the threshold the curve is a cube; below it a linear segment applies. So L*
               // 0 gives fy equal to the offset and Y of exactly 0.
               float x = fx > 0.20689656F ? fx * fx * fx : (fx - 0.13793103F) * 0.12841855F;
               float y = fy > 0.20689656F ? fy * fy * fy : (fy - 0.13793103F) * 0.12841855F;
               float[] whitePoint = j_2.e;
               float scaledX = x * whitePoint[0];
               float scaledY = y * whitePoint[1];
               long xBits = Float.floatToRawIntBits(scaledX);
               // Masking the low half keeps a negative Y's sign-extended bits out of X in the high
               // half.
               return Float.floatToRawIntBits(scaledY) & 0xffffffffL | xBits << 32;
            }
         default:
            {
               if (v0 < -2.0F) {
                  v0 = -2.0F;
               }
               float limit = 2.0F;
               if (v0 > 2.0F) {
                  v0 = 2.0F;
               }
               if (v1 < -2.0F) {
                  v1 = -2.0F;
               }
               float clampedV1 = !(v1 > 2.0F) ? v1 : limit;
               // Example: (3, −5) clamps to (2, −2), packed like variant 0 with the first value
               // high and the second low.
               return (long) Float.floatToRawIntBits(v0) << 32 | Float.floatToRawIntBits(clampedV1) & 0xffffffffL;
            }
      }
   }

   @Override
   public final float e(float v0, float v1, float v2) {
      switch (d) {
         case 0:
            {
               if (v0 < 0.0F) {
                  v0 = 0.0F;
               }
               if (v0 > 100.0F) {
                  v0 = 100.0F;
               }
               if (v2 < -128.0F) {
                  v2 = -128.0F;
               }
               float fz = (v0 + 16.0F) / 116.0F - (v2 > 128.0F ? 128.0F : v2) * 0.005F;
               return (fz > 0.20689656F ? fz * fz * fz : 0.12841855F * (fz - 0.13793103F)) * j_2.e[2];
            }
         default:
            if (v2 < -2.0F) {
               v2 = -2.0F;
            }
            return v2 > 2.0F ? 2.0F : v2;
      }
   }

   @Override
   public final long f(float v0, float v1, float v2, float alpha, c_2 target) {
      switch (d) {
         case 0:
            {
               float[] whitePoint = j_2.e;
               float x = v0 / whitePoint[0];
               float y = v1 / whitePoint[1];
               float z = v2 / whitePoint[2];
               // Each ratio to the white point takes a cube root above the threshold and a linear
               // segment below it, inverting d and e.
               float fx = x > 0.008856452F ? (float) Math.cbrt(x) : x * 7.787037F + 0.13793103F;
               float fy;
               if (y > 0.008856452F) {
                  fy = (float) Math.cbrt(y);
               } else {
                  fy = y * 7.787037F + 0.13793103F;
               }
               float fz = z > 0.008856452F ? (float) Math.cbrt(z) : z * 7.787037F + 0.13793103F;
               // Example: X, Y and Z equal to the white point give ratios of 1 and roots of 1, so
               // L* is 100 and a* and b* are 0.
               float lightness = 116.0F * fy - 16.0F;
               float aComponent = (fx - fy) * 500.0F;
               float bComponent = (fy - fz) * 200.0F;
               if (lightness < 0.0F) {
                  lightness = 0.0F;
               }
               if (lightness > 100.0F) {
                  lightness = 100.0F;
               }
               if (aComponent < -128.0F) {
                  aComponent = -128.0F;
               }
               float limit = 128.0F;
               if (aComponent > 128.0F) {
                  aComponent = 128.0F;
               }
               if (bComponent < -128.0F) {
                  bComponent = -128.0F;
               }
               // L*, a* and b* are clamped to the ranges that a and b report, then passed with
               // alpha and target to M_2.b.
               return M_2.b(lightness, aComponent, !(bComponent > 128.0F) ? bComponent : limit, alpha, target);
            }
         default:
            {
               if (v0 < -2.0F) {
                  v0 = -2.0F;
               }
               float limit = 2.0F;
               if (v0 > 2.0F) {
                  v0 = 2.0F;
               }
               if (v1 < -2.0F) {
                  v1 = -2.0F;
               }
               if (v1 > 2.0F) {
                  v1 = 2.0F;
               }
               if (v2 < -2.0F) {
                  v2 = -2.0F;
               }
               return M_2.b(v0, v1, !(v2 > 2.0F) ? v2 : limit, alpha, target);
            }
      }
   }
}
