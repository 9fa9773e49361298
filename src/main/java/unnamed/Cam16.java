/*
 * Converts colors between ARGB and the CAM16 appearance model (hue, chroma, lightness J and
 * derived values) under a ViewingConditions, and searches for an ARGB color with a wanted hue,
 * chroma and tone. fromArgbInViewing and toArgbInViewing are inverses that pass through the
 * ColorMath matrices and per-channel adaptation. findArgbByTone bisects on chroma. Each step calls
 * findByChroma, which bisects on J, renders each candidate to ARGB, measures its L* and
 * round-trips it back through fromArgb to check how far it drifted. Instances are immutable value
 * holders.
 */
package unnamed;

public class Cam16 {
   /**
    * All nine values are fixed in the constructor; jstar, astar and bstar are the coordinates that
    * distance compares.
    */
   public final float hue;
   public final float chroma;
   public final float j;
   public final float q;
   public final float m;
   public final float s;
   public final float jstar;
   public final float astar;
   public final float bstar;

   public Cam16(float hue, float chroma, float j, float q, float m, float s, float jstar, float astar, float bstar) {
      this.hue = hue;
      this.chroma = chroma;
      this.j = j;
      this.q = q;
      this.m = m;
      this.s = s;
      this.jstar = jstar;
      this.astar = astar;
      this.bstar = bstar;
   }

   public static Cam16 fromArgb(int argb) {
      return fromArgbInViewing(argb, ViewingConditions.DEFAULT);
   }

   // Binary search over lightness J for a color of the given hue and chroma whose L* is close to the target.
   public static Cam16 findByChroma(float hue, float chroma, float divideL100) {
      // The search stops once the J interval is narrower than 0.01, or breaks early if a match has
      // zero tone error and zero drift.
      float left = 0.0F;
      float right = 100.0F;
      float maxToleranceOverNull = 0.01F;
      // A candidate is accepted only if its L* is within 0.2 of the target and its round-trip
      // distance is at most 1.
      float maxTolerance = 0.2F;
      float maxE = 1.0F;
      float minToleranceReached = 1000.0F;
      float minEReached = 1000.0F;
      Cam16 toReturn = null;
      while (Math.abs(left - right) > maxToleranceOverNull) {
         float found = (right - left) / 2.0F + left;
         // Rendering to ARGB and reading L* back gives the tone that the displayable color
         // actually has.
         int ff = fromJch(found, chroma, hue).toArgb();
         float lf = ColorMath.lstarFromArgb(ff);
         float toleranceValue = Math.abs(divideL100 - lf);
         if (toleranceValue < maxTolerance) {
            Cam16 cam = fromArgb(ff);
            // Rebuilds the rendered color with the requested hue, so the distance measures how far
            // rendering moved it.
            Cam16 cammedFromFound = fromJch(cam.getJ(), cam.getChroma(), hue);
            float value = cam.distance(cammedFromFound);
            if (value <= maxE) {
               // Each accepted candidate replaces the previous one, so the last one accepted is
               // returned; null is returned if none is accepted.
               toReturn = cam;
               minEReached = value;
               minToleranceReached = toleranceValue;
            }
         }
         if (minToleranceReached == 0.0F && minEReached == 0.0F) {
            break;
         }
         // L* rises with J, so a result that is too dark moves the lower bound up. For a target of
         // 50, a midpoint J of 50 giving L* 48 sets left to 50.
         if (lf < divideL100) {
            left = found;
         } else {
            right = found;
         }
      }
      return toReturn;
   }

   public static Cam16 fromJch(float j, float chroma, float h) {
      return fromJchInViewing(j, chroma, h, ViewingConditions.DEFAULT);
   }

   // Searches for the highest reachable chroma at the given tone, falling back to a gray of that tone.
   public static int findArgbByTone(float hue, float chroma, float tone, ViewingConditions viewingConditions) {
      // Chroma below 1, or a tone that rounds to 0 or to 100 or more, returns a plain gray of that
      // tone; for example, tone 99.6 rounds to 100.
      if (!(chroma < 1.0) && Math.round(tone) > 0.0 && !(Math.round(tone) >= 100.0)) {
         // Hue is clamped into the range 0 to 360.
         if (hue < 0.0F) {
            hue = 0.0F;
         } else {
            hue = Math.min(360.0F, hue);
         }

         float left = 0.0F;
         float right = chroma;
         boolean chromaIsFirst = true;
         Cam16 answer = null;

         // chroma is reused as the upper bound; the loop ends when the largest working chroma
         // (left) is within 0.4 of it.
         while(Math.abs(left - chroma) >= 0.4F) {
            Cam16 possibleAnswer = findByChroma(hue, right, tone);
            // The first pass tries the full requested chroma and returns right away if it is
            // reachable.
            if (chromaIsFirst) {
               if (possibleAnswer != null) {
                  return possibleAnswer.toArgbInViewing(viewingConditions);
               }

               chromaIsFirst = false;
               right = (chroma - left) / 2.0F + left;
            } else {
               // A miss lowers the upper bound to the tried value, and a hit raises the lower
               // bound. For example, 40 misses, so 20 is tried; it hits, so left becomes 20 and 30
               // is tried; a miss then sets the upper bound to 30 and tries 25.
               if (possibleAnswer == null) {
                  chroma = right;
               } else {
                  left = right;
                  answer = possibleAnswer;
               }

               right = (chroma - left) / 2.0F + left;
            }
         }

         // If no reduced chroma ever produced a match, the result falls back to a gray of the
         // requested tone.
         return answer == null ? ColorMath.argbFromLstar(tone) : answer.toArgbInViewing(viewingConditions);
      } else {
         return ColorMath.argbFromLstar(tone);
      }
   }

   /**
    * Takes J, chroma and hue in degrees and derives brightness Q, colorfulness M, saturation S and
    * the J*, a*, b* coordinates with the viewing-condition factors.
    */
   public static Cam16 fromJchInViewing(float lightness, float chroma, float hue, ViewingConditions viewingConditions) {
      double jRatio = lightness / 100.0;
      float q = 4.0F / viewingConditions.c() * (float)Math.sqrt(jRatio) * (viewingConditions.aw() + 4.0F) * viewingConditions.fll();
      float m = viewingConditions.fll() * chroma;
      float s = (float)Math.sqrt(chroma / (float)Math.sqrt(jRatio) * viewingConditions.c() / (viewingConditions.aw() + 4.0F)) * 50.0F;
      // 43.85965 is 1/0.0228, so M* = ln(1 + 0.0228·M) / 0.0228.
      float mstar = (float)Math.log(m * 0.0228 + 1.0) * 43.85965F;
      double hueRadians = hue * 3.1415927F / 180.0F;
      float astar = (float)Math.cos(hueRadians) * mstar;
      float bstar = mstar * (float)Math.sin(hueRadians);
      float jstar = 1.7F * lightness / (0.007F * lightness + 1.0F);
      return new Cam16(hue, chroma, lightness, q, m, s, jstar, astar, bstar);
   }

   /**
    * Linearizes the color, maps it through matrixA, scales each channel by rgbD, compresses each
    * response, forms the opponent axes a and b, and from these gets hue, J, chroma and the derived
    * values.
    */
   public static Cam16 fromArgbInViewing(int argb, ViewingConditions viewingConditions) {
      float[] xyz = ColorMath.linearizeArgb(argb);
      float[][] fixedChanged = ColorMath.matrixA;
      float x = xyz[0] * fixedChanged[0][0] + xyz[1] * fixedChanged[0][1] + xyz[2] * fixedChanged[0][2];
      float y = xyz[0] * fixedChanged[1][0] + xyz[1] * fixedChanged[1][1] + xyz[2] * fixedChanged[1][2];
      float z = xyz[0] * fixedChanged[2][0] + xyz[1] * fixedChanged[2][1] + xyz[2] * fixedChanged[2][2];
      float rD = viewingConditions.rgbD()[0] * x;
      float gD = viewingConditions.rgbD()[1] * y;
      float bD = viewingConditions.rgbD()[2] * z;
      // Compression uses the absolute response, and the sign is applied again on the next lines so
      // negative responses stay mirror images of positive ones.
      float rAFInit = (float)Math.pow(viewingConditions.fl() * Math.abs(rD) / 100.0, 0.42);
      float gAFInit = (float)Math.pow(viewingConditions.fl() * Math.abs(gD) / 100.0, 0.42);
      float bAFInit = (float)Math.pow(viewingConditions.fl() * Math.abs(bD) / 100.0, 0.42);
      float rA = Math.signum(rD) * 400.0F * rAFInit / (rAFInit + 27.13F);
      float gA = Math.signum(gD) * 400.0F * gAFInit / (gAFInit + 27.13F);
      float bA = Math.signum(bD) * 400.0F * bAFInit / (bAFInit + 27.13F);
      float a = (float)(11.0 * (double)rA + -12.0 * (double)gA + (double)bA) / 11.0F;
      float b = (float)((double)(rA + gA) - 2.0 * (double)bA) / 9.0F;
      float u = (20.0F * rA + 20.0F * gA + 21.0F * bA) / 20.0F;
      float p2 = (40.0F * rA + 20.0F * gA + bA) / 20.0F;
      float atan2 = (float)Math.atan2((double)b, (double)a);
      float atanDegrees = atan2 * 180.0F / 3.1415927F;
      float hue;
      // atan2 gives degrees in −180 to 180, so negative angles are shifted up; for example, −90
      // becomes 270.
      if (atanDegrees < 0.0F) {
         hue = atanDegrees + 360.0F;
      } else if (atanDegrees >= 360.0F) {
         hue = atanDegrees - 360.0F;
      } else {
         hue = atanDegrees;
      }

      float hueRadians = hue * 3.1415927F / 180.0F;
      float ac = p2 * viewingConditions.nbb();
      // J comes from the achromatic response ac relative to the white response aw, raised to c·z.
      float j = 100.0F * (float)Math.pow(ac / viewingConditions.aw(), (double)(viewingConditions.c() * viewingConditions.z()));
      float q = 4.0F / viewingConditions.c() * (float)Math.sqrt(j / 100.0F) * (viewingConditions.aw() + 4.0F) * viewingConditions.fll();
      float huePrime = hue < 20.14 ? 360.0F + hue : hue;
      float eHue = 0.25F * (float)(Math.cos((double)huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8);
      float p1 = 3846.1538F * eHue * viewingConditions.nc() * viewingConditions.ncb();
      float t = p1 * (float)Math.sqrt((double)(a * a + b * b)) / (u + 0.305F);
      float alpha = (float)Math.pow(1.64 - Math.pow(0.29, (double)viewingConditions.n()), 0.73) * (float)Math.pow((double)t, 0.9);
      // Chroma scales alpha by the square root of J/100.
      float c = alpha * (float)Math.sqrt((double)j / 100.0);
      float m = c * viewingConditions.fll();
      float s = 50.0F * (float)Math.sqrt(alpha * viewingConditions.c() / (viewingConditions.aw() + 4.0F));
      float jstar = 1.7F * j / (0.007F * j + 1.0F);
      float mstar = 43.85965F * (float)Math.log(0.0228F * m + 1.0F);
      float astar = mstar * (float)Math.cos((double)hueRadians);
      float bstar = mstar * (float)Math.sin((double)hueRadians);
      return new Cam16(hue, c, j, q, m, s, jstar, astar, bstar);
   }

   public static int findArgbByToneDefault(float hue, float chroma, float tone) {
      return findArgbByTone(hue, chroma, tone, ViewingConditions.DEFAULT);
   }

   public float getJstar() {
      return this.jstar;
   }

   public float getJ() {
      return this.j;
   }

   /**
    * Runs fromArgbInViewing backwards: from J and chroma it rebuilds the achromatic response and
    * the opponent a and b, undoes compression and rgbD, and maps back to XYZ with matrixB.
    */
   public int toArgbInViewing(ViewingConditions viewingConditions) {
      // alpha is set to 0 when chroma or J is 0, which avoids dividing by sqrt(0).
      float alpha = this.getChroma() != 0.0F && this.getJ() != 0.0F ? this.getChroma() / (float)Math.sqrt(this.getJ() / 100.0) : 0.0F;
      float t = (float)Math.pow((double)alpha / Math.pow(1.64 - Math.pow(0.29, (double)viewingConditions.n()), 0.73), 1.1111111111111112);
      double hRad = (double)(this.getHue() * 3.1415927F / 180.0F);
      float eHue = 0.25F * (float)(Math.cos(2.0 + hRad) + 3.8);
      // Inverts the J formula from fromArgbInViewing to get back the achromatic response ac.
      float ac = viewingConditions.aw() * (float)Math.pow(this.getJ() / 100.0, 1.0 / (double)viewingConditions.c() / (double)viewingConditions.z());
      float p1 = eHue * 3846.1538F * viewingConditions.nc() * viewingConditions.ncb();
      float p2 = ac / viewingConditions.nbb();
      float hSin = (float)Math.sin(hRad);
      float hCos = (float)Math.cos(hRad);
      // gamma is the size of the a, b vector that matches t at this hue; multiplying by cos and
      // sin below splits it into a and b.
      float gamma = 23.0F * (p2 + 0.305F) * t / (23.0F * p1 + 11.0F * t * hCos + 108.0F * t * hSin);
      float a = gamma * hCos;
      float b = gamma * hSin;
      float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
      float gA = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
      float bA = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;
      // Inverts the response compression; max(0, …) keeps the base non-negative, and 2.380952… is
      // 1/0.42, undoing the 0.42 power.
      float rCBase = (float)Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
      float rC = Math.signum(rA) * (100.0F / viewingConditions.fl()) * (float)Math.pow((double)rCBase, 2.380952380952381);
      float gCBase = (float)Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
      float gC = Math.signum(gA) * (100.0F / viewingConditions.fl()) * (float)Math.pow((double)gCBase, 2.380952380952381);
      float bCBase = (float)Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
      float bC = Math.signum(bA) * (100.0F / viewingConditions.fl()) * (float)Math.pow((double)bCBase, 2.380952380952381);
      // Divides out the per-channel adaptation factors applied in fromArgbInViewing.
      float rF = rC / viewingConditions.rgbD()[0];
      float gF = gC / viewingConditions.rgbD()[1];
      float bF = bC / viewingConditions.rgbD()[2];
      float[][] fixedChanged = ColorMath.matrixB;
      float x = rF * fixedChanged[0][0] + gF * fixedChanged[0][1] + bF * fixedChanged[0][2];
      float y = rF * fixedChanged[1][0] + gF * fixedChanged[1][1] + bF * fixedChanged[1][2];
      float z = rF * fixedChanged[2][0] + gF * fixedChanged[2][1] + bF * fixedChanged[2][2];
      return ColorBits.argbFromXyz(x, y, z);
   }

   public float getChroma() {
      return this.chroma;
   }

   public float getAstar() {
      return this.astar;
   }

   public float getHue() {
      return this.hue;
   }

   /**
    * Takes the Euclidean difference in J*, a*, b* and then applies 1.41·ΔE^0.63; a raw difference
    * of 1 gives 1.41.
    */
   public float distance(Cam16 another) {
      float dJstar = this.getJstar() - another.getJstar();
      float dAstar = this.getAstar() - another.getAstar();
      float dBstar = this.getBstar() - another.getBstar();
      return (float)(Math.pow(Math.sqrt((double)(dJstar * dJstar + dAstar * dAstar + dBstar * dBstar)), 0.63) * 1.41);
   }

   public float getBstar() {
      return this.bstar;
   }

   public int toArgb() {
      return this.toArgbInViewing(ViewingConditions.DEFAULT);
   }
}
