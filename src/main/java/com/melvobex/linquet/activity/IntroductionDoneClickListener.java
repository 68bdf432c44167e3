/*
 * Ends the introduction screen, returning introState under the SHOW_INTRO extra with RESULT_OK.
 * The value is whatever IntroductionCheckListener last stored, or introState's starting value if
 * it never fired.
 */
package com.melvobex.linquet.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class IntroductionDoneClickListener implements View.OnClickListener {
    final IntroductionLinkTag introduction;

    IntroductionDoneClickListener(IntroductionLinkTag introductionlinktag) {
        introduction = introductionlinktag;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(IntroductionLinkTag.SHOW_INTRO, introduction.introState);
        introduction.setResult(Activity.RESULT_OK, intent);
        introduction.finish();
    }
}
