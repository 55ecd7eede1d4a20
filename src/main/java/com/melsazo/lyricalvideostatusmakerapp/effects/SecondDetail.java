package com.melsazo.lyricalvideostatusmakerapp.effects;

/**
 * One "seconddetails" entry of a template: the second at which its photo ends and the two colours
 * of its gradient. alpha -1 means the default of 130 (CustomMethods.applyColorGradient).
 */
public class SecondDetail {
    public String seconds;
    public String color1;
    public String color2;
    public int alpha = -1;
}
