package com.melsazo.lyricalvideostatusmakerapp.effects;

/**
 * One entry of Application.listItems: a still (zoom effect on startImage) or a transition from
 * startImage to endImage, lasting duration frames. EffectList reads a still's index as its last
 * zoom step (duration - 1) to match the neighbouring transition to that zoom.
 */
public class EffectFrame {
    public EffectList.TransitionEffect effect;
    public RenderResult startImage;
    public RenderResult endImage;
    public boolean isSingleImage;
    public int duration;
    public int index;
}
