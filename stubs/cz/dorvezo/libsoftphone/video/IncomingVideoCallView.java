/*
 * Stand-in for the softphone SDK (not the vendor's code): the view that shows a call's incoming
 * video. No video library is built in, so it is a blank view.
 */
package cz.dorvezo.libsoftphone.video;

import android.content.Context;
import android.view.View;

public class IncomingVideoCallView extends View {
    public IncomingVideoCallView(Context context) {
        super(context);
    }
}
