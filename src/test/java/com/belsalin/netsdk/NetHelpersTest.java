package com.belsalin.netsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetHelpersTest
{
	@Test
	public void packedTimesRoundTripThroughRecordFile()
	{
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2031, Calendar.DECEMBER, 31, 23, 59, 58);
		Calendar stop = Calendar.getInstance();
		stop.clear();
		stop.set(2016, Calendar.JANUARY, 1, 0, 0, 1);
		byte[] record = new byte[20];
		ByteBuffer.wrap(record, 4, 16).order(null).put((byte) 3).put((byte) 8).putShort((short) 0)
				.putInt(NetDataTypeTransform.calendar2Int(start)).putInt(NetDataTypeTransform.calendar2Int(stop))
				.putInt(123456);
		RecordFileParam file = new RecordFileParam(record, 4);
		assertEquals(3, file.getChannel());
		assertEquals(HBNetCtrl.RECORD_FILE_TYPE_ALARM, file.getFileType());
		assertEquals(start.getTimeInMillis(), file.getStartTime());
		assertEquals(stop.getTimeInMillis(), file.getStopTime());
		assertEquals(123456, file.getFileSize());
		assertEquals((31 << 26) | (12 << 22) | (31 << 17) | (23 << 12) | (59 << 6) | 58,
				NetDataTypeTransform.calendar2Int(start));
	}

	@Test
	public void md5HashesPasswordThenKey() throws Exception
	{
		byte[] out = new byte[16];
		new HBMD5Encode().MD5enc((byte) 0x9c, "secret!".getBytes(), 6, out);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("secret".getBytes());
		md5.update((byte) 0x9c);
		assertArrayEquals(md5.digest(), out);
	}

	private static byte[] packet(int cmd, byte result, byte[] data)
	{
		ByteBuffer buf = ByteBuffer.allocate(16 + data.length).order(null);
		buf.putInt(NetCommand.MAGIC).putInt(7).putShort((short) cmd).putShort((short) data.length).put(result);
		buf.position(16);
		return buf.put(data).array();
	}

	@Test
	public void answersAndFramesSurviveSplitAndJoinedPackets() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			Thread device = new Thread(() ->
			{
				try (Socket s = server.accept())
				{
					s.getInputStream().read(new byte[19]);
					OutputStream out = s.getOutputStream();
					byte[] answer = packet(PreviewNetCtrl.CMD_PREVIEW_START, (byte) 1, new byte[] { 1, 2, 3 });
					out.write(answer, 0, 10);
					out.flush();
					Thread.sleep(50);
					out.write(answer, 10, answer.length - 10);
					byte[] a = packet(8, (byte) 1, new byte[] { 10, 11 });
					byte[] b = packet(8, (byte) 1, new byte[] { 12, 13, 14 });
					byte[] joined = new byte[a.length + b.length + 5];
					System.arraycopy(a, 0, joined, 0, a.length);
					System.arraycopy(b, 0, joined, a.length, b.length);
					byte[] c = packet(8, (byte) 1, new byte[] { 15 });
					System.arraycopy(c, 0, joined, a.length + b.length, 5);
					out.write(joined);
					out.flush();
					Thread.sleep(50);
					out.write(c, 5, c.length - 5);
					out.flush();
					Thread.sleep(500);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			device.start();
			PreviewNetCtrl preview = new PreviewNetCtrl(NetParamDef.DeviceType.DEV_TYPE_DVR, 0);
			preview.setEncryptStatus((byte) 1);
			HBNetCtrlTest.Frames frames = new HBNetCtrlTest.Frames();
			assertEquals(0, preview.play("127.0.0.1", server.getLocalPort(), (byte) 0, new byte[4], frames));
			assertArrayEquals(new byte[] { 1, 2, 3 }, preview.getDecryptKey());
			assertArrayEquals(new byte[] { 10, 11 }, frames.next());
			assertArrayEquals(new byte[] { 12, 13, 14 }, frames.next());
			assertArrayEquals(new byte[] { 15 }, frames.next());
			preview.stop();
		}
	}

	@Test
	public void loginConnectionKeepsTheUnfinishedPacket()
	{
		byte[] a = packet(40, (byte) 1, new byte[] { 1, 2 });
		byte[] b = packet(38, (byte) 1, new byte[] { 3, 4, 5 });
		byte[] received = new byte[a.length + 20];
		System.arraycopy(a, 0, received, 0, a.length);
		System.arraycopy(b, 0, received, a.length, 17);
		assertEquals(17, new HBNetCtrl().handleRecvData(received, received.length - 3));
		assertArrayEquals(Arrays.copyOf(b, 17), Arrays.copyOf(received, 17));
	}
}
