package com.melvobex.linquet.activity;

import android.widget.CompoundButton;

final class IntroductionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final IntroductionLinkTag tag;

    IntroductionCheckListener(IntroductionLinkTag introductionlinktag) {
        tag = introductionlinktag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Checked maps to introState 0 and unchecked to 1. The done listener returns this value.
        if (flag)
            tag.introState = 0;
        else
            tag.introState = 1;
    }
}
