package com.callazo.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's owner of media playback. The content of this version plays no media of its own (a
 * web page plays its media inside its web view, which pauses with the activity), so it holds
 * nothing yet.
 */
@Singleton
public class MediaPlaybackManager
{
    @Inject
    public MediaPlaybackManager()
    {
    }
}
