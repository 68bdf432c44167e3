/*
 * Maps the button state to introState, which IntroductionDoneClickListener returns to the caller.
 * Checked stores 0 and unchecked stores 1.
 */
package com.melvobex.linquet.activity;

import android.widget.CompoundButton;

final class IntroductionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final IntroductionLinkTag introduction;

    IntroductionCheckListener(IntroductionLinkTag introductionlinktag) {
        introduction = introductionlinktag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        if (flag)
            introduction.introState = 0;
        else
            introduction.introState = 1;
    }
}
