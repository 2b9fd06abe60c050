/*
 * Runs HBNetCtrl against DvrStandIn devices started on local ports, checking both its return
 * values and what each device holds afterwards through count, lastData and its fields. device()
 * starts a device and stores its port in mPort, which login() and the other login calls use, so a
 * login always reaches the most recently started device. Every device and every control made
 * through the helpers is listed so that tearDown logs out and closes them all. Frames collects the
 * video a preview, playback or talkback delivers, and tests poll it with a timeout.
 */
package com.belsalin.netsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class HBNetCtrlTest
{
	private final List<DvrStandIn> mDevices = new ArrayList<DvrStandIn>();
	private final List<HBNetCtrl> mCtrls = new ArrayList<HBNetCtrl>();
	/**
	 * The port of the last device started. Several tests start more devices, so each login must
	 * come right after its own device().
	 */
	private int mPort;

	/** Collects what a stream delivers. */
	static class Frames implements BaseNetControl.NetDataCallback
	{
		final BlockingQueue<byte[]> video = new LinkedBlockingQueue<byte[]>();
		/**
		 * volatile because the callback sets it on another thread while the test thread polls it.
		 */
		volatile boolean disconnected;

		@Override
		public void onNetData(int dataType, byte[] data, int offset, int length)
		{
			if (dataType == DATA_VIDEO)
			{
				// The range is copied, so a queued frame no longer depends on the caller's buffer
				// after the call returns.
				video.add(Arrays.copyOfRange(data, offset, offset + length));
			}
		}

		@Override
		public void onDisconnected()
		{
			disconnected = true;
		}

		byte[] next() throws InterruptedException
		{
			// Returns null after 3 seconds without a frame, which assertNotNull then reports.
			return video.poll(3, TimeUnit.SECONDS);
		}
	}

	private DvrStandIn device(String type, int channels) throws Exception
	{
		DvrStandIn dvr = new DvrStandIn(type, channels);
		mDevices.add(dvr);
		mPort = dvr.start(0);
		return dvr;
	}

	private HBNetCtrl login(DvrStandIn dvr, BaseNetControl.NetDataCallback callback)
	{
		HBNetCtrl ctrl = new HBNetCtrl();
		mCtrls.add(ctrl);
		// The password is read from the device's users map, and the login must return 0.
		assertEquals(0, ctrl.login("admin", dvr.users.get("admin"), "127.0.0.1", mPort, callback));
		return ctrl;
	}

	@After
	public void tearDown()
	{
		// Controls are logged out before devices close. Controls created inline without the
		// helpers are not in the list.
		for (HBNetCtrl ctrl : mCtrls)
		{
			ctrl.logout();
		}
		for (DvrStandIn dvr : mDevices)
		{
			dvr.close();
		}
	}

	private static long yesterdayAt(int hour)
	{
		// Midnight-based times in the default time zone with seconds and milliseconds zeroed, so
		// they compare exactly with record start times.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void loginReadsDeviceAndReportsLoss() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl bad = new HBNetCtrl();
		// A wrong password, an unknown user and an empty password each give their own code, and
		// none of them brings the device online.
		assertEquals(-56, bad.login("admin", "wrong", "127.0.0.1", mPort, null));
		assertEquals(-55, bad.login("nobody", "123456", "127.0.0.1", mPort, null));
		assertEquals(-17, bad.login("admin", "", "127.0.0.1", mPort, null));
		assertFalse(bad.isDeviceOnline());

		Frames callback = new Frames();
		HBNetCtrl ctrl = login(dvr, callback);
		assertEquals("1a2b3c4d", ctrl.getSerialNo());
		assertEquals(4, ctrl.getChannelCount());
		assertEquals("CH2", ctrl.getAllChannelName()[1]);
		assertEquals(NetParamDef.DeviceType.DEV_TYPE_DVR, ctrl.getDeviceType());
		assertEquals("DVR stand-in", ctrl.getDeviceName());
		assertEquals("V3.2.0 Build20160301", ctrl.getSoftwareVersion());
		assertEquals("DVR-4", ctrl.getDeviceMode());
		Thread.sleep(100);
		// Within 100 ms of login, the device has counted at least one message of code 255.
		assertTrue(dvr.count(255) > 0);
		assertTrue(ctrl.isDeviceOnline());

		dvr.close();
		// Waits up to 50 × 20 ms, that is 1 second, for onDisconnected after the device closes.
		for (int i = 0; i < 50 && !callback.disconnected; i++)
		{
			Thread.sleep(20);
		}
		assertTrue(callback.disconnected);
		ctrl.logout();
		assertFalse(ctrl.isDeviceOnline());
	}

	@Test
	public void loginTellsNvrAndIpcAndLogsOut() throws Exception
	{
		HBNetCtrl nvr = login(device("NVR", 8), null);
		assertEquals(NetParamDef.DeviceType.DEV_TYPE_NVR, nvr.getDeviceType());
		assertEquals("NVR stand-in", nvr.getDeviceName());
		assertEquals("NVR-8", nvr.getDeviceMode());
		HBNetCtrl ipc = login(device("IPC", 1), null);
		assertEquals(NetParamDef.DeviceType.DEV_TYPE_IPC, ipc.getDeviceType());
		assertEquals(1, ipc.getChannelCount());
		ipc.logout();
		assertFalse(ipc.isConnected());
		Thread.sleep(100);
		// mDevices.get(1) is the IPC, since the NVR was started first. After logout it has counted
		// one message of code 1.
		assertEquals(1, mDevices.get(1).count(1));
		// A version that fills its field holds no space: all of it is the model.
		DvrStandIn full = device("NVR", 4);
		// 64 characters fill the whole field, which the existing comment above relies on.
		full.model = "M".repeat(64);
		HBNetCtrl fullCtrl = login(full, null);
		assertEquals("NVR stand-in", fullCtrl.getDeviceName());
		assertEquals(full.model, fullCtrl.getDeviceMode());
	}

	@Test
	public void loginVveyeReachesOnlyMappedIds() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		// The property maps serial SN1 to this device's port. SN2 has no entry and fails with its
		// own code.
		System.setProperty("t2u.devices", "SN1=" + mPort);
		HBNetCtrl ctrl = new HBNetCtrl();
		mCtrls.add(ctrl);
		assertEquals(-112, ctrl.loginVveye("admin", "123456", "SN2", 6000, null));
		assertEquals(0, ctrl.loginVveye("admin", "123456", "SN1", 6000, null));
		assertEquals(dvr.serialNo, ctrl.getSerialNo());
		assertTrue(ctrl.getVVStatus().contains(String.valueOf(mPort)));
	}

	@Test
	public void platformLoginPreviewsPlaysBackSearchesAndMovesCamera() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = new HBNetCtrl();
		mCtrls.add(ctrl);
		// A serial the device does not have is refused. The channel count given to loginSms then
		// shows up in getChannelCount.
		assertNotEquals(0, ctrl.loginSms("127.0.0.1", mPort, "ffffffff", 4));
		assertEquals(0, ctrl.loginSms("127.0.0.1", mPort, dvr.serialNo, 4));
		assertEquals(4, ctrl.getChannelCount());
		assertTrue(ctrl.isDeviceOnline());

		Frames frames = new Frames();
		assertEquals(0, ctrl.startPreview(1, 1, frames));
		assertNotNull(frames.next());
		ctrl.stopPreview(1);

		// More than 100 record files from yesterday midnight on, read with the device's real
		// clock.
		assertTrue(ctrl.findRecordFile(0, HBNetCtrl.RECORD_FILE_TYPE_ALL, yesterdayAt(0)).size() > 100);

		Frames played = new Frames();
		assertEquals(0, ctrl.startPlayback(2, yesterdayAt(1), yesterdayAt(2), played));
		assertNotNull(played.next());
		ctrl.stopPlayback(2);

		assertTrue(ctrl.controlPTZ(3, NetParamDef.PTZAction.PTZ_UP, 5, 0));
		Thread.sleep(100);
		// Channel 3, PTZ_UP and speed 5 must show up in the device's last message of code 7.
		assertPtz(dvr.lastData(7), 3, 1, 5);
	}

	private static void assertPtz(byte[] data, int channel, int action, int speed)
	{
		// Little-endian: the channel is byte 0, the action an int at offset 1, and the speed an
		// int at offset 13.
		ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(channel, data[0]);
		assertEquals(action, buf.getInt(1));
		assertEquals(speed, buf.getInt(13));
	}

	@Test
	public void setsNamesAndPassword() throws Exception
	{
		DvrStandIn dvr = device("NVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		assertTrue(ctrl.setDeviceName("Shop"));
		assertEquals("Shop", ctrl.getDeviceName());
		assertTrue(ctrl.setChannelName(2, "Door"));
		assertEquals("Door", dvr.channelNames[2]);
		// Channel 4 is past the last of this device's 4 channels, 0 to 3.
		assertFalse(ctrl.setChannelName(4, "none"));
		assertFalse(ctrl.setDevicePassword("nobody", "abc"));
		assertTrue(ctrl.setDevicePassword("admin", "newpass"));
		HBNetCtrl again = new HBNetCtrl();
		mCtrls.add(again);
		// After the change, the old password is refused and the new one works. The channel name
		// kept on the device is read back by the new login.
		assertEquals(-56, again.login("admin", "123456", "127.0.0.1", mPort, null));
		assertEquals(0, again.login("admin", "newpass", "127.0.0.1", mPort, null));
		assertEquals("Door", again.getAllChannelName()[2]);
	}

	@Test
	public void zeroChannelOnAndOff() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		assertFalse(ctrl.getZeroChannelParam().isEnableZeroChannel());
		// Channel 4, one past the last real channel, can be previewed only while the zero channel
		// is on.
		assertNotEquals(0, ctrl.startPreview(4, 0, new Frames()));
		dvr.zeroChannel = true;
		assertTrue(ctrl.getZeroChannelParam().isEnableZeroChannel());
		assertEquals(0, ctrl.setZeroChannelVideoParam(1, 12, 1024));
		// The values from setZeroChannelVideoParam land at offsets 144 (12), 140 (1024) and 153
		// (1) of the last message of code 262.
		ByteBuffer set = ByteBuffer.wrap(dvr.lastData(262)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1024, set.getInt(140));
		assertEquals(12, set.getShort(144));
		assertEquals(1, set.get(153));
		assertEquals(0, ctrl.setZeroChannelVideoParam(1, 12, 1024));
		// Setting the same values again returns 0 but sends no second message of code 262.
		assertEquals(1, dvr.count(262));
		// A device of the first protocol version reports success too, set or unchanged.
		dvr.zeroVersion = 1;
		assertTrue(ctrl.getZeroChannelParam().isEnableZeroChannel());
		assertEquals(0, ctrl.setZeroChannelVideoParam(1, 12, 1024));
		// With zeroVersion 1, the set goes out as code 169 instead, with 12 at offset 140, and a
		// repeat again sends nothing.
		assertEquals(12, ByteBuffer.wrap(dvr.lastData(169)).order(ByteOrder.LITTLE_ENDIAN).getShort(140));
		assertEquals(0, ctrl.setZeroChannelVideoParam(1, 12, 1024));
		assertEquals(1, dvr.count(169));
		assertNull(login(device("IPC", 1), null).getZeroChannelParam());
	}

	@Test
	public void hostTimeAndRecordSearch() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		long time = yesterdayAt(12);
		assertEquals(0, ctrl.setHostTime(time));
		// The device clock must be within 2 seconds of the time that was set.
		assertTrue(Math.abs(dvr.deviceTime() - time) < 2000);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH counts from 0, hence the +1. The returned array is indexed by day of
		// month minus 1.
		byte[] days = ctrl.queryRecordDayInMonth(0, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 0,
				HBNetCtrl.RECORD_FILE_TYPE_ALL);
		assertEquals(1, days[cal.get(Calendar.DAY_OF_MONTH) - 1]);
		assertEquals(0, ctrl.queryRecordDayInMonth(0, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 0,
				HBNetCtrl.RECORD_FILE_TYPE_ALARM)[cal.get(Calendar.DAY_OF_MONTH) - 1]);

		List<RecordFileParam> all = ctrl.findRecordFile(1, HBNetCtrl.RECORD_FILE_TYPE_ALL, yesterdayAt(0) - 86400000L);
		assertEquals(144, all.size());
		assertEquals(yesterdayAt(0) - 86400000L, all.get(0).getStartTime());
		// Consecutive files must touch: each one starts where the one before it stops.
		assertEquals(all.get(142).getStopTime(), all.get(143).getStartTime());
		List<RecordFileParam> motion = ctrl.findRecordFile(1, HBNetCtrl.RECORD_FILE_TYPE_MOBILE, yesterdayAt(0) - 86400000L);
		assertEquals(24, motion.size());
		assertEquals(HBNetCtrl.RECORD_FILE_TYPE_MOBILE, motion.get(0).getFileType());
		// the device's clock is now just past noon yesterday: files start up to 12:00
		assertEquals(73, ctrl.findRecordFile(1, HBNetCtrl.RECORD_FILE_TYPE_ALL, yesterdayAt(0)).size());
	}

	@Test
	public void videoAndImageParameters() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		assertTrue(ctrl.setVideoParam(1, 1, 10, 256, 1));
		// The DVR gets code 45 with the third argument (10) at offset 26 and the fourth (256) at
		// offset 22.
		ByteBuffer set = ByteBuffer.wrap(dvr.lastData(45)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, set.get(0));
		assertEquals(1, set.get(18));
		assertEquals(256, set.getInt(22));
		assertEquals(10, set.getInt(26));
		// The DVR refuses a voice encode type. The NVR below accepts PCM and sends the single byte
		// 2 with code 222.
		assertFalse(ctrl.setVoiceEncodeType(HBNetCtrl.AUDIO_ENCODE_TYPE_G711));

		VideoParam param = new VideoParam();
		assertEquals(0, ctrl.getVideoImageParam(2, param));
		assertEquals(128, param.brightValue);
		param.brightValue = 60;
		param.contrastValue = 70;
		param.saturationValue = 80;
		assertEquals(0, ctrl.setVideoImageParam(2, param));
		VideoParam read = new VideoParam();
		assertEquals(0, ctrl.getVideoImageParam(2, read));
		assertEquals(Arrays.asList(60, 70, 80), Arrays.asList(read.brightValue, read.contrastValue, read.saturationValue));
		// A VideoParam left at its defaults is refused when set.
		assertEquals(-17, ctrl.setVideoImageParam(2, new VideoParam()));

		HBNetCtrl nvr = login(device("NVR", 4), null);
		assertTrue(nvr.setVideoParam(3, 0, 20, 4, -1));
		// mDevices.get(1) is the NVR and get(2) the IPC, because the DVR was started first. Each
		// device type uses its own message code and layout.
		byte[] nvrSet = mDevices.get(1).lastData(213);
		assertEquals(20, nvrSet[564]);
		assertEquals(4, nvrSet[565]);
		assertTrue(nvr.setVoiceEncodeType(HBNetCtrl.AUDIO_ENCODE_TYPE_PCM));
		assertArrayEquals(new byte[] { 2 }, mDevices.get(1).lastData(222));

		HBNetCtrl ipc = login(device("IPC", 1), null);
		assertTrue(ipc.setVideoParam(0, 1, 15, 1024, 0));
		ByteBuffer ipcSet = ByteBuffer.wrap(mDevices.get(2).lastData(177)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2, ipcSet.get(0));
		assertEquals(15, ipcSet.get(10));
		assertEquals(1024, ipcSet.getInt(508));
	}

	@Test
	public void previewTwoChannelsAndZeroChannel() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		dvr.zeroChannel = true;
		// Only channel 1 is encrypted, so only it returns a key (16 bytes), and channel 0 returns
		// null.
		dvr.encryptedChannels.add(1);
		HBNetCtrl ctrl = login(dvr, null);
		Frames first = new Frames();
		Frames second = new Frames();
		Frames zero = new Frames();
		assertEquals(0, ctrl.startPreview(0, 0, first));
		assertEquals(0, ctrl.startPreview(1, 1, second));
		assertEquals(0, ctrl.startPreview(4, 0, zero));
		// With 4 channels and the zero channel at 4, channel 5 is refused.
		assertEquals(-17, ctrl.startPreview(5, 0, zero));
		Bitmap main = decode(first.next());
		assertEquals(320, main.getWidth());
		// Channel 0, started with second argument 0, decodes 320 wide, and channel 1, started with
		// 1, decodes 160 wide.
		assertEquals(160, decode(second.next()).getWidth());
		assertNotNull(decode(zero.next()));
		assertEquals(16, ctrl.getDecryptKey(1).length);
		assertNull(ctrl.getDecryptKey(0));

		ctrl.stopPreview(0);
		// The wait and clear drop frames that were already in flight, so the next poll shows that
		// only channel 0 stopped while channel 1 still delivers.
		Thread.sleep(150);
		first.video.clear();
		assertNotNull(second.next());
		assertNull(first.video.poll(300, TimeUnit.MILLISECONDS));
		ctrl.stopPreview(1);
		ctrl.stopPreview(4);
	}

	private static Bitmap decode(byte[] jpeg)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertNotNull(bitmap);
		return bitmap;
	}

	@Test
	public void playbackBothVersionsPausesAndStops() throws Exception
	{
		for (int version = 1; version <= 2; version++)
		{
			DvrStandIn dvr = device("DVR", 4);
			dvr.vodVersion = version;
			HBNetCtrl ctrl = login(dvr, null);
			// A start after the stop is refused before any stream opens.
			assertEquals(-17, ctrl.startPlayback(0, yesterdayAt(2), yesterdayAt(1), new Frames()));
			Frames frames = new Frames();
			assertEquals(0, ctrl.startPlayback(0, yesterdayAt(1), yesterdayAt(2), frames));
			assertTrue(ctrl.controlPlayback(0, 1));
			Thread.sleep(150);
			frames.video.clear();
			// The 30 frames asked for while paused must not arrive until playback resumes.
			assertTrue(ctrl.getPlaybackData(0, 30));
			assertNull(frames.video.poll(300, TimeUnit.MILLISECONDS));
			assertTrue(ctrl.controlPlayback(0, 0));
			Thread.sleep(500);
			// at its pace of 10 a second the device would have sent 5; the 30 asked for come at once
			assertTrue(frames.video.size() >= 30);
			ctrl.stopPlayback(0);
			Thread.sleep(150);
			frames.video.clear();
			assertNull(frames.video.poll(300, TimeUnit.MILLISECONDS));
			// Stopping playback sends a message of code 79 only under version 1.
			assertEquals(version == 1 ? 1 : 0, dvr.count(79));
		}
	}

	@Test
	public void downloadCompletesAndStops() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		// A 20-second span, collected through the callback, must end with exactly
		// getDownloadFileSize bytes and progress 1.
		assertEquals(0, ctrl.downloadFileByTime(1, 0, yesterdayAt(3), yesterdayAt(3) + 20000, new BackupNetCtrl.BackupCallback()
		{
			@Override
			public void onBackupData(byte[] data, int offset, int length)
			{
				file.write(data, offset, length);
			}
		}));
		int size = ctrl.getDownloadFileSize(1);
		assertTrue(size > 0);
		// Waits up to 100 × 20 ms, that is 2 seconds, for the download to end.
		for (int i = 0; i < 100 && ctrl.isDownloading(1); i++)
		{
			Thread.sleep(20);
		}
		assertFalse(ctrl.isDownloading(1));
		assertEquals(1f, ctrl.getDownloadProgress(1), 0);
		assertEquals(size, file.size());

		assertEquals(0, ctrl.downloadFileByTime(1, 0, yesterdayAt(3), yesterdayAt(4), null));
		Thread.sleep(50);
		assertTrue(ctrl.isDownloading(1));
		ctrl.stopDownload(1);
		assertFalse(ctrl.isDownloading(1));
		float progress = ctrl.getDownloadProgress(1);
		// An hour-long span stopped after 50 ms leaves progress strictly between 0 and 1.
		assertTrue(progress > 0 && progress < 1);
		// A span whose end comes before its start is refused.
		assertEquals(-17, ctrl.downloadFileByTime(1, 0, yesterdayAt(4), yesterdayAt(3), null));

		// The device goes away during a download: it ends.
		assertEquals(0, ctrl.downloadFileByTime(1, 0, yesterdayAt(3), yesterdayAt(4), null));
		// Closing the device must end the download within 2 seconds without a stop call.
		dvr.close();
		for (int i = 0; i < 100 && ctrl.isDownloading(1); i++)
		{
			Thread.sleep(20);
		}
		assertFalse(ctrl.isDownloading(1));
	}

	@Test
	public void talkbackSendsVoice() throws Exception
	{
		DvrStandIn dvr = device("NVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		assertTrue(ctrl.startVioceTalkback(new Frames()));
		byte[] voice = new byte[40000];
		// A fixed seed gives the same 40000 bytes on every run, and the device must receive them
		// whole and in order.
		new java.util.Random(1).nextBytes(voice);
		assertTrue(ctrl.sendVoiceData(voice));
		ctrl.stopVoiceTalkback();
		Thread.sleep(200);
		assertArrayEquals(voice, dvr.talkAudio());
		assertEquals(1, dvr.count(28));
	}

	@Test
	public void refreshFlashReachesTheDevice() throws Exception
	{
		DvrStandIn dvr = device("DVR", 4);
		HBNetCtrl ctrl = login(dvr, null);
		// One call must reach the device as exactly one message of code 65.
		ctrl.refreshFlash();
		Thread.sleep(100);
		assertEquals(1, dvr.count(65));
	}
}
