/*
 * Carries a push message's channel id, channel type and source name, set once by the constructor
 * and read through getters.
 */
package com.obdaro.mlndata.content.data;

import com.obdaro.mlndata.content.ChannelType;

public class PushInfo {

	private String channelId;
	private ChannelType channelType;
	private String sourceName;

	public PushInfo(String channelId, ChannelType channelType, String sourceName) {
		this.channelId = channelId;
		this.channelType = channelType;
		this.sourceName = sourceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public ChannelType getChannelType() {
		return channelType;
	}


	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Renders as "channelId:<id>, channelType:<enum name>, sourceName:<name> " with a trailing
	 * space, and null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("channelId:");
		builder.append(channelId);
		builder.append(", channelType:");
		builder.append(channelType);
		builder.append(", sourceName:");
		builder.append(sourceName);
		builder.append(" ");
		return builder.toString();
	}
}
