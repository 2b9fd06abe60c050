/*
 * Checks that VideoIntent carries device channels, the current channel, grid rows and columns,
 * grouping and a function flag through an Intent. When VideoIntent.from reads them back, it
 * resolves devices against the account. A channel whose device is not in the account is dropped. A
 * known device comes back as the account's own Device object, with its channel filter kept.
 * setDevices is checked the same way. The finally block resets the account and closes the DVR even
 * when an assertion fails.
 */
package com.zenvevo.gold.activity.video;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.manager.device.DeviceChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoIntentTest {
	@Test
	public void roundTripKeepsKnownDevicesAndSettings() throws Exception {
		DvrStandIn dvr = startDvr("V1", 4, false);
		try {
			initAccount();
			Device device = addDevice("V1", "123456");
			// Shows only channels 1 and 3 of V1.
			DeviceChannel known = new DeviceChannel();
			known.device = device;
			known.channelFilter.addAll(Arrays.asList(1, 3));
			DeviceChannel unknown = new DeviceChannel();
			// V9 borrows V1's parameters but is never added to the account, so reading the intent
			// back drops it.
			unknown.device = new Device("V9", "", device.getDeviceParam());

			Intent intent = new Intent();
			// The unknown entry comes first, so a single result also shows it was removed rather
			// than reordered.
			VideoIntent.setDeviceChannels(intent, Arrays.asList(unknown, known));
			VideoIntent.setCurrentChannel(intent, device.getChannel(3));
			VideoIntent.setGridSize(intent, 2, 2);
			VideoIntent.setGroupByDevice(intent, false);
			VideoIntent.setFunctionFlag(intent, VideoIntent.FUNCTION_FLAG_PLAYBACK_DEFAULT);

			VideoIntent videoIntent = VideoIntent.from(intent);
			List<DeviceChannel> channels = videoIntent.getDeviceChannels();
			assertEquals(1, channels.size());
			// assertSame: the device is looked up in the account, not rebuilt from the Intent.
			assertSame(device, channels.get(0).device);
			assertEquals(Arrays.asList(1, 3), channels.get(0).channelFilter);
			assertSame(device.getChannel(3), videoIntent.getCurrentChannel());
			assertEquals(2, videoIntent.getGridRowCount());
			assertEquals(2, videoIntent.getGridColumnCount());
			assertFalse(videoIntent.getGroupByDevice());
			assertEquals(VideoIntent.FUNCTION_FLAG_PLAYBACK_DEFAULT, videoIntent.getFunctionFlag());

			Intent devices = new Intent();
			VideoIntent.setDevices(devices, Arrays.asList(device));
			assertSame(device, VideoIntent.from(devices).getDeviceChannels().get(0).device);
		} finally {
			initAccount();
			dvr.close();
		}
	}
}
