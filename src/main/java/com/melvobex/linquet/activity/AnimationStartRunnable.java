/*
 * Wraps an AnimationDrawable so that starting its animation can be deferred as a Runnable. run
 * only calls start on it, on whichever thread executes it.
 */
package com.melvobex.linquet.activity;

import android.graphics.drawable.AnimationDrawable;

final class AnimationStartRunnable implements Runnable {
    private final AnimationDrawable drawable;
    final IntroductionLinkTag introduction;

    AnimationStartRunnable(IntroductionLinkTag introductionlinktag, AnimationDrawable animationdrawable) {
        super();
        introduction = introductionlinktag;
        drawable = animationdrawable;
    }

    @Override
    public final void run() {
        drawable.start();
    }
}
