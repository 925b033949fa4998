/*
 * Holds the activity and the channel for credential calls, and hands itself to a ChannelHandler
 * that it installs as the channel's handler when built, so the channel's calls reach this object.
 */
package app.credential;

import U0.k_2;

import app.platform.ChannelHandler;

import br.com.brideno.browser_seguro.MainActivity;

import channel.MessageChannel;

/**
 * The credential channel: verify waits in pendingResult for request 7341's result.
 */
public final class CredentialPrompt {
    public final MainActivity activity;
    public final MessageChannel channel;
    public k_2 pendingResult;

    public CredentialPrompt(MainActivity activity, MessageChannel channel) {
        this.activity = activity;
        this.channel = channel;
        channel.setHandler(new ChannelHandler(6, this));
    }
}
