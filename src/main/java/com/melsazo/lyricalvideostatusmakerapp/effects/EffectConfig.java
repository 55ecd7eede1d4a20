package com.melsazo.lyricalvideostatusmakerapp.effects;

/**
 * The effects of a multi-photo template, parsed from its JSON by MultiPhotoActivity. There is one
 * photo slot per second detail, 0..maxIndex; durations are in seconds. alpha -1 means the default
 * of 130 (CustomMethods.applyColorGradient).
 */
public class EffectConfig {
    public String folderPath;
    public boolean sameOverlay;
    public SecondDetail[] secondDetails;
    public int[] durations;
    public int maxIndex;
    public int totalDuration;
    public int alpha = -1;
}
