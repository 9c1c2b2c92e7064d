/*
 * Exposes the distortion values kept in DistortionConfig's static fields through static getters on
 * a Unity player activity subclass. Each getter reads its field at call time, so it returns
 * whatever DeviceDisplaySetup last wrote.
 */
package net.zenbevio.vr.fxvrsdk.vrdistortion;

import com.unity3d.player.UnityPlayerActivity;

import unnamed.DistortionConfig;

public class VRDistortion extends UnityPlayerActivity{

    /**
     * Coefficients are read by index, so the array needs at least three elements.
     */
    public static float getK0(){
        return DistortionConfig.distortionCoefficients[0];
    }
    public static float getK1(){
        return DistortionConfig.distortionCoefficients[1];
    }
    public static float getK2(){
        return DistortionConfig.distortionCoefficients[2];
    }
    public static float getDistortionOffset(){
        return DistortionConfig.distortionOffset;
    }
    public static float getDistortionScale(){
        return DistortionConfig.distortionScale;
    }
    public static float getScreenSizeScale(){
        return DistortionConfig.screenSizeScale;
    }
    public static float getAspect(){
        return DistortionConfig.aspect;
    }




}
