/*
 * Holds the settings a logger starts with: the app and channel identifiers, the channel's display
 * name and the sandbox flag, each fixed at construction and read through getters.
 */
package me.gall.tinybee;

public final class LoggerConfig {

	private final String appId;

	private final String channelId;

	private final String channelName;

	private final boolean sandboxMode;

	public LoggerConfig(String appId, String channelId, String channelName,
			boolean sandboxMode) {
		this.appId = appId;
		this.channelId = channelId;
		this.channelName = channelName;
		this.sandboxMode = sandboxMode;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getChannelId() {
		return channelId;
	}

	public final String getChannelName() {
		return channelName;
	}

	public final boolean isSandboxMode() {
		return sandboxMode;
	}
}
