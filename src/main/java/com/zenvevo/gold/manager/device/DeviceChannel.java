package com.zenvevo.gold.manager.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A device with the indexes of the channels picked from it; an empty filter picks all of them.
 */
public class DeviceChannel {
	public Device device;
	public List<Integer> channelFilter = new ArrayList<>();

	public List<Channel> getChannels(boolean withZeroChannel) {
		List<Channel> channels = new ArrayList<>();
		for (Channel channel : device.getChannels()) {
			if (channelFilter.isEmpty() || channelFilter.contains(channel.getIndex())) {
				channels.add(channel);
			}
		}
		Channel zero = device.getZeroChannel();
		if (withZeroChannel && zero != null && (channelFilter.isEmpty() || channelFilter.contains(zero.getIndex()))) {
			channels.add(zero);
		}
		return channels;
	}
}
