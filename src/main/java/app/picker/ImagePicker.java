package app.picker;

import U0.k_2;

import app.platform.ChannelHandler;

import br.com.brideno.browser_seguro.MainActivity;

import channel.MessageChannel;

/**
 * The image picker channel: pickImage waits in pendingResult for request 8043's result.
 */
public final class ImagePicker {
    public final MainActivity activity;
    public final MessageChannel channel;
    public k_2 pendingResult;

    public ImagePicker(MainActivity activity, MessageChannel channel) {
        this.activity = activity;
        this.channel = channel;
        channel.setHandler(new ChannelHandler(5, this));
    }
}
