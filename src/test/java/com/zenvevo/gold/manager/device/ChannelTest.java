package com.zenvevo.gold.manager.device;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsalin.netsdk.BaseNetControl;
import com.belsalin.netsdk.VideoParam;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.ModelTests.Result;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private static DvrStandIn sDvr;
	private Device mDevice;

	@BeforeClass
	public static void startDvr4() throws Exception {
		sDvr = startDvr("CH4", 4, true);
	}

	@AfterClass
	public static void stopDvr() {
		sDvr.close();
	}

	@Before
	public void setUp() {
		initAccount();
		mDevice = addDevice("CH4", "123456");
	}

	@Test
	public void setDeviceVideoImageParamWritesTheValues() {
		VideoParam param = new VideoParam();
		param.brightValue = 70;
		param.contrastValue = 80;
		param.saturationValue = 90;
		Result result = new Result();
		mDevice.getChannel(2).setDeviceVideoImageParam(param, result, null);
		assertEquals(0, result.await());
		byte[] written = sDvr.lastData(5);
		assertArrayEquals(new byte[] {2, 70, 80, 90}, new byte[] {written[0], written[1], written[2], written[3]});
	}

	@Test
	public void ptzActionsReachTheDevice() {
		int[][] sent = {{3, 3}, {15, 15}, {0, 0}};
		for (int[] action : sent) {
			int count = sDvr.count(7);
			mDevice.getChannel(1).getPtzControl().control(action[0]);
			waitFor(() -> sDvr.count(7) == count + 1);
			ByteBuffer data = ByteBuffer.wrap(sDvr.lastData(7)).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(1, data.get(0));
			assertEquals(action[1], data.getInt(1));
		}
	}

	@Test
	public void previewDeliversFrames() {
		final AtomicInteger frames = new AtomicInteger();
		Channel zero = mDevice.getZeroChannel();
		int error = zero.startPreview(1, new BaseNetControl.NetDataCallback() {
			@Override
			public void onNetData(int dataType, byte[] data, int offset, int length) {
				if (dataType == DATA_VIDEO && (data[offset] & 0xff) == 0xff && (data[offset + 1] & 0xff) == 0xd8) {
					frames.incrementAndGet();
				}
			}

			@Override
			public void onDisconnected() {
			}
		});
		assertEquals(0, error);
		waitFor(() -> frames.get() >= 2);
		zero.stopPreview();
	}

	@Test
	public void talkbackSendsMicrophoneAudio() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInBytes;
			}
		});
		Result result = new Result();
		mDevice.startTalkback(result, null);
		assertEquals(0, result.await());
		assertTrue(mDevice.isTalkbacking());
		waitFor(() -> sDvr.talkAudio().length >= 640);
		mDevice.stopTalkback();
		assertFalse(mDevice.isTalkbacking());

		mDevice.disconnect();
		Result offline = new Result();
		mDevice.startTalkback(offline, null);
		assertEquals(ManagerError.ERR_CANCELLED, offline.await());
	}
}
