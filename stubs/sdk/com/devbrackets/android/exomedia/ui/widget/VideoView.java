// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoView: the platform android.widget.VideoView does the work
// (setVideoURI, start, pause, isPlaying); ExoMedia's prepared listener is adapted to the platform one.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(mediaPlayer -> listener.onPrepared());
    }
}
