// Stand-in for TapTargetView's com.getkeepsafe.taptargetview.TapTargetSequence (not to be had here): shows its
// targets one after another (each tap moves on) and then reports the end.
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class TapTargetSequence {
    private final Activity activity;
    private final Queue<TapTarget> targets = new LinkedList<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        Collections.addAll(this.targets, targets);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        TapTarget target = targets.poll();
        if (target == null) {
            listener.onSequenceFinish();
            return;
        }
        // Only a tap on the layer moves on here, so onSequenceCanceled is never called, whereas
        // the library reports it when a cancelable target is dismissed.
        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                listener.onSequenceStep(target, true);
                start();
            }
        });
    }

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }
}
