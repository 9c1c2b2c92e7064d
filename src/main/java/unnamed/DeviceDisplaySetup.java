/*
 * Fills DistortionConfig's static fields from the default display's metrics when constructed, so
 * it must run before anything reads those fields. Pixel counts give a per-eye width, a height
 * ratio and the aspect. DPI gives the physical size in meters. The polynomial built from the three
 * stored coefficients gives distortionScale. Fixed clip, field-of-view, center and zoom values
 * follow. Build.DEVICE is then matched against codename lists: a match either replaces the
 * measured physical width with a fixed value and derives height and size scale from it, or changes
 * only zoomDepth.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public final class DeviceDisplaySetup {

    /**
     * All work happens in the constructor and no state is kept on the instance; the Context is
     * used only to reach the window service. DistortionConfig.distortionCoefficients must already
     * hold at least three values, because indices 0 to 2 are read below.
     */
    public DeviceDisplaySetup(Context p_Context) {
        // Set distortion parameters for the current device
        WindowManager wm = (WindowManager) p_Context.getSystemService(Context.WINDOW_SERVICE);
        // Display metrics follow the current rotation, so width and height swap between landscape
        // and portrait, and that changes every ratio derived below.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // One eye gets half of the screen width
        DistortionConfig.eyeWidthPixels = metrics.widthPixels/2;
        // Only the width is split, so an odd width loses one pixel to integer division: 1081 gives
        // an eye width of 540.
        DistortionConfig.screenHeightPixels = metrics.heightPixels;
        // Physical size in meters (0.0254 m per inch)
        DistortionConfig.screenWidthMeters = DistortionConfig.eyeWidthPixels/metrics.xdpi*0.0254f;
        DistortionConfig.screenHeightMeters = DistortionConfig.screenHeightPixels/metrics.ydpi*0.0254f;
        // This offset is the same for every device and enters the radius below only through its
        // square.
        DistortionConfig.distortionOffset = -0.048672568f;
        // Casting to double first keeps the ratio from being truncated: a 1440-pixel height over a
        // 1280-pixel eye gives r = 1.125 rather than 1.
        double r = (double)DistortionConfig.screenHeightPixels / DistortionConfig.eyeWidthPixels;
        // For that example, 0.048672568 squared is about 0.00237, plus 1.125 squared (1.265625),
        // gives an rSq of about 1.268.
        double rSq = Math.pow(DistortionConfig.distortionOffset, 2) + Math.pow(r,  2);
        // Evaluates k0 + k1·rSq + k2·rSq² with the coefficients stored in DistortionConfig; with
        // rSq ≈ 1.268 this is k0 + 1.268·k1 + 1.608·k2.
        double scale = DistortionConfig.distortionCoefficients[0] + (DistortionConfig.distortionCoefficients[1] * rSq) + rSq * (DistortionConfig.distortionCoefficients[2] * rSq);
        // Stored as the reciprocal of the polynomial; because this is float division, a polynomial
        // value of zero yields Infinity instead of throwing.
        DistortionConfig.distortionScale = 1.0f / (float) scale;
        // The cast applies to the numerator, so this is float division: 1280 over 1440 gives about
        // 0.8889. Every override block below divides by this value to rebuild screen height.
        DistortionConfig.aspect = (float) DistortionConfig.eyeWidthPixels/DistortionConfig.screenHeightPixels;
        // Normalized against 0.0565 m: a measured width of 0.0563 m gives about 0.997, and any
        // override that sets 0.0565 gives exactly 1.0.
        DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
        // The camera values from here on are constants shared by every device and do not depend on
        // the measurements above.
        DistortionConfig.fieldOfView = 20f;
        DistortionConfig.nearClip = 0.005f;
        DistortionConfig.maxFieldOfView = 40f;
        DistortionConfig.farClip = 500f;
        DistortionConfig.centerRatio = 0.5f;

        // Default zoom depth, kept for any device that matches no list below; most blocks
        // overwrite it.
        DistortionConfig.zoomDepth = -500f;

        // Per-device overrides of the physical screen width and zoom depth

        if(Build.DEVICE.equals("zeroflte")||
                Build.DEVICE.equals("zeroflteaio")||
                Build.DEVICE.equals("zeroflteatt")||
                Build.DEVICE.equals("zerofltebmc")||
                Build.DEVICE.equals("zerofltechn")||
                Build.DEVICE.equals("zerofltectc")||
                Build.DEVICE.equals("zerofltektt")||
                Build.DEVICE.equals("zerofltelgt")||
                Build.DEVICE.equals("zerofltemtr")||
                Build.DEVICE.equals("zeroflteskt")||
                Build.DEVICE.equals("zerofltespr")||
                Build.DEVICE.equals("zerofltetmo")||
                Build.DEVICE.equals("zerofltespr")||
                Build.DEVICE.equals("zerofltetmo")||
                Build.DEVICE.equals("zeroflteusc")||
                Build.DEVICE.equals("zerofltevzw")
        ) {
            // Each width override discards the DPI-derived width, keeps the pixel aspect measured
            // above, and rebuilds height and size scale from the fixed width; with aspect 0.8889,
            // 0.0565 m gives a height of about 0.0636 m. distortionScale is not recomputed because
            // it depends only on pixel counts.
            DistortionConfig.screenWidthMeters = .0565f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;
        }
        // The blocks are separate if statements, not else-if, so every block is tested, and if a
        // codename matched more than one list the later assignments would win.
        if(Build.DEVICE.equals("SCV31")||
                Build.DEVICE.equals("zerolte")||
                Build.DEVICE.equals("zerolteatt")||
                Build.DEVICE.equals("zeroltebmc")||
                Build.DEVICE.equals("zeroltechn")||
                Build.DEVICE.equals("zeroltektt")||
                Build.DEVICE.equals("zeroltelgt")||
                Build.DEVICE.equals("zerolteskt")||
                Build.DEVICE.equals("zeroltespr")||
                Build.DEVICE.equals("zeroltetmo")||
                Build.DEVICE.equals("zerolteusc")||
                Build.DEVICE.equals("zeroltevzw")
        ) {
            DistortionConfig.screenWidthMeters = .0565f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            // Debug log of the derived height, written only for this list.
            Log.d("######", "##### Height : "+DistortionConfig.screenHeightMeters);

            DistortionConfig.screenSizeScale  = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;
        }
        // Uses the same width as the two lists above, so these devices also get a size scale of
        // exactly 1.0 and a zoom depth of -1000.
        if(Build.DEVICE.equals("k3g")||
                Build.DEVICE.equals("klte")||
                Build.DEVICE.equals("klteacg")||
                Build.DEVICE.equals("klteatt")||
                Build.DEVICE.equals("kltecan")||
                Build.DEVICE.equals("kltektt")||
                Build.DEVICE.equals("kltelgt")||
                Build.DEVICE.equals("kltelra")||
                Build.DEVICE.equals("klteMetroPCS")||
                Build.DEVICE.equals("klteskt")||
                Build.DEVICE.equals("kltespr")||
                Build.DEVICE.equals("kltetmo")||
                Build.DEVICE.equals("klteusc")||
                Build.DEVICE.equals("kltevzw")||
                Build.DEVICE.equals("kwifi")||
                Build.DEVICE.equals("SCL23")||
                Build.DEVICE.equals("klteattactive")||
                Build.DEVICE.equals("kltecanactive")||
                Build.DEVICE.equals("klte")||
                Build.DEVICE.equals("kgedlte")||
                Build.DEVICE.equals("kltesprsports")||
                Build.DEVICE.equals("kccat6")||
                Build.DEVICE.equals("kmini3g")||
                Build.DEVICE.equals("lentisltektt")||
                Build.DEVICE.equals("lentisltelgt")||
                Build.DEVICE.equals("lentislteskt")
        ) {
            DistortionConfig.screenWidthMeters = .0565f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;

        }
        if(
                Build.DEVICE.equals("ha3g")||
                        Build.DEVICE.equals("ha3g")||
                        Build.DEVICE.equals("hlte")||
                        Build.DEVICE.equals("hlteatt")||
                        Build.DEVICE.equals("hltecan")||
                        Build.DEVICE.equals("hltektt")||
                        Build.DEVICE.equals("hltelgt")||
                        Build.DEVICE.equals("hlteskt")||
                        Build.DEVICE.equals("hltespr")||
                        Build.DEVICE.equals("hltetmo")||
                        Build.DEVICE.equals("hlteusc")||
                        Build.DEVICE.equals("hltevzw")||
                        Build.DEVICE.equals("SC-02F")||
                        Build.DEVICE.equals("SCL22")||
                        Build.DEVICE.equals("frescoltelgt")||
                        Build.DEVICE.equals("hl3g")||
                        Build.DEVICE.equals("hllte")||

                        Build.DEVICE.equals("tre3g")||
                        Build.DEVICE.equals("trelte")||
                        Build.DEVICE.equals("treltektt")||
                        Build.DEVICE.equals("treltelgt")||
                        Build.DEVICE.equals("trelteskt")||
                        Build.DEVICE.equals("trhplte")||
                        Build.DEVICE.equals("trlte")||
                        Build.DEVICE.equals("trlteatt")||
                        Build.DEVICE.equals("trltecan")||
                        Build.DEVICE.equals("trltechn")||
                        Build.DEVICE.equals("trltechnzh")||
                        Build.DEVICE.equals("trltespr")||
                        Build.DEVICE.equals("trltetmo")||
                        Build.DEVICE.equals("trlteusc")||
                        Build.DEVICE.equals("trltevzw")
        ) {
            // A wider fixed width: 0.0628 / 0.0565 gives a size scale of about 1.111.
            DistortionConfig.screenWidthMeters = .0628f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;

        }
        if(
                Build.DEVICE.equals("SC-02E")||
                        Build.DEVICE.equals("t03g")||
                        Build.DEVICE.equals("t03gchn")||
                        Build.DEVICE.equals("t03gchnduos")||
                        Build.DEVICE.equals("t03gcmcc")||
                        Build.DEVICE.equals("t03gctc")||
                        Build.DEVICE.equals("t0ltecmcc")||
                        Build.DEVICE.equals("t0ltedcm")||
                        Build.DEVICE.equals("t0ltektt")||
                        Build.DEVICE.equals("t0ltelgt")||
                        Build.DEVICE.equals("t0lteskt")||
                        Build.DEVICE.equals("t0ltespr")||
                        Build.DEVICE.equals("t0ltetmo")||
                        Build.DEVICE.equals("t0lteusc")||
                        Build.DEVICE.equals("t0ltevzw")||
                        Build.DEVICE.equals("t03gcuduos")||
                        Build.DEVICE.equals("t0lte")||
                        Build.DEVICE.equals("t0lteatt")||
                        Build.DEVICE.equals("t0ltecan")
        ) {
            // 0.0615 m gives a size scale of about 1.088, and the zoom depth moves to -200.
            DistortionConfig.screenWidthMeters = .0615f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -200f;
        }
        if(
                Build.DEVICE.equals("ja3g")||
                        Build.DEVICE.equals("ja3gduosctc")||
                        Build.DEVICE.equals("jaltektt")||
                        Build.DEVICE.equals("jaltelgt")||
                        Build.DEVICE.equals("jalteskt")||
                        Build.DEVICE.equals("jflte")||
                        Build.DEVICE.equals("jflteaio")||
                        Build.DEVICE.equals("jflteatt")||
                        Build.DEVICE.equals("jfltecan")||
                        Build.DEVICE.equals("jfltecri")||
                        Build.DEVICE.equals("jfltecsp")||
                        Build.DEVICE.equals("jfltelra")||
                        Build.DEVICE.equals("jflterefreshspr")||
                        Build.DEVICE.equals("jfltespr")||
                        Build.DEVICE.equals("jfltetfnatt")||
                        Build.DEVICE.equals("jfltetfntmo")||
                        Build.DEVICE.equals("jfltetmo")||
                        Build.DEVICE.equals("jflteusc")||
                        Build.DEVICE.equals("jfltevzw")||
                        Build.DEVICE.equals("jftdd")||
                        Build.DEVICE.equals("jfvelte")||
                        Build.DEVICE.equals("jfwifi")||
                        Build.DEVICE.equals("ks01lte")||
                        Build.DEVICE.equals("ks01ltektt")||
                        Build.DEVICE.equals("ks01ltelgt")||
                        Build.DEVICE.equals("SC-04E")||
                        Build.DEVICE.equals("jactivelte")||
                        Build.DEVICE.equals("jactivelteatt")||
                        Build.DEVICE.equals("jactivelteskt")||
                        Build.DEVICE.equals("ja3gchnduos")||
                        Build.DEVICE.equals("jgedlte")||
                        Build.DEVICE.equals("ks01lteskt")



        ) {
            // 0.0555 m gives a size scale of about 0.982, just under 1.
            DistortionConfig.screenWidthMeters = .0555f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -200f;
        }
        // Only zoomDepth changes here, so the width, height and size scale measured from DPI stay
        // in effect.
        if(
                Build.DEVICE.equals("g3")
        ) {
            DistortionConfig.zoomDepth = -50f;
        }

        // As in the block above, only zoomDepth changes and the DPI-derived physical size is kept.
        if(Build.DEVICE.equals("tigers")||
                Build.DEVICE.equals("tiger6")
        ) {
            DistortionConfig.zoomDepth = -50f;
        }

        if(Build.DEVICE.equals("g2"))
        {
            // 0.0577 m gives a scale of about 1.021. The zoom depth assigned equals the default,
            // so only the physical size actually changes.
            DistortionConfig.screenWidthMeters = .0577f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -500f;
        }

        if(Build.DEVICE.equals("hammerhead"))
        {
            // 0.0550 m gives a scale of about 0.973, paired with a zoom depth of -1000.
            DistortionConfig.screenWidthMeters = .0550f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;
        }
        if(Build.DEVICE.equals("pisces")||
                Build.DEVICE.equals("cancro")
        ){
            // 0.0551 m gives a scale of about 0.975; the zoom depth again equals the default.
            DistortionConfig.screenWidthMeters = .0551f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -500f;
        }
        if(Build.DEVICE.equals("virgo")
        ){
            // 0.0631 m gives the largest scale in these lists, about 1.117.
            DistortionConfig.screenWidthMeters = .0631f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -500f;
        }
        if(Build.DEVICE.equals("A0001")
        ){
            // 0.0605 m gives a scale of about 1.071, with zoom depth -200.
            DistortionConfig.screenWidthMeters = .0605f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -200f;
        }
        if(Build.DEVICE.equals("D6502")
                || Build.DEVICE.equals("D6503")
                || Build.DEVICE.equals("D6543")
                || Build.DEVICE.equals("SO-03F")
        ){
            // 0.0572 m gives a scale of about 1.012, with zoom depth -1000.
            DistortionConfig.screenWidthMeters = .0572f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;
        }
        if(Build.DEVICE.equals("401SO")
                || Build.DEVICE.equals("D6603")
                || Build.DEVICE.equals("D6616")
                || Build.DEVICE.equals("D6643")
                || Build.DEVICE.equals("D6653")
                || Build.DEVICE.equals("SO-01G")
                || Build.DEVICE.equals("SOL26")
        ){

            // Same values as the previous block, so a match in either of these two lists produces
            // identical results.
            DistortionConfig.screenWidthMeters = .0572f;
            DistortionConfig.screenHeightMeters = DistortionConfig.screenWidthMeters/DistortionConfig.aspect;
            DistortionConfig.screenSizeScale = DistortionConfig.screenWidthMeters/0.0565f;
            DistortionConfig.zoomDepth = -1000f;
        }
    }
}
