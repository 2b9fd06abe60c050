/*
 * Checks that the SDK's receive path rebuilds whole packets however TCP splits or joins them. In
 * the first test, a loopback server thread plays the device. It answers the preview request in two
 * writes, then sends two video frames and the first 5 bytes of a third in one write, then the
 * rest. The client must still hand over the key and all three frames in order. The second test
 * gives HBNetCtrl.handleRecvData one whole packet plus 17 bytes of the next, and checks that only
 * those 17 bytes are kept.
 */
package com.belsalin.netsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetHelpersTest
{
	/**
	 * Builds a little-endian packet of HEAD_LENGTH plus payload bytes: magic, 7, command, payload
	 * length and result fill the first 13 bytes. Any header bytes past those stay zero, because
	 * the position jumps to HEAD_LENGTH before the payload goes in.
	 */
	private static byte[] packet(int cmd, byte result, byte[] data)
	{
		ByteBuffer buf = ByteBuffer.allocate(NetCommand.HEAD_LENGTH + data.length).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(NetCommand.MAGIC).putInt(7).putShort((short) cmd).putShort((short) data.length).put(result);
		buf.position(NetCommand.HEAD_LENGTH);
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
					// One read of up to 19 bytes consumes the client's request before the device
					// answers.
					s.getInputStream().read(new byte[19]);
					OutputStream out = s.getOutputStream();
					byte[] answer = packet(PreviewNetCtrl.CMD_PREVIEW_START, (byte) 1, new byte[] { 1, 2, 3 });
					// Only the first 10 bytes go out first, so the header itself arrives cut. The
					// pause gives the reader time to see the partial packet alone.
					out.write(answer, 0, 10);
					out.flush();
					Thread.sleep(50);
					out.write(answer, 10, answer.length - 10);
					byte[] a = packet(BaseNetControl.CMD_VIDEO_FRAME, (byte) 1, new byte[] { 10, 11 });
					byte[] b = packet(BaseNetControl.CMD_VIDEO_FRAME, (byte) 1, new byte[] { 12, 13, 14 });
					// Frames a and b in full plus 5 spare bytes, which are filled with the head of
					// frame c. The reader therefore gets two complete packets and an unfinished
					// third in one chunk.
					byte[] joined = new byte[a.length + b.length + 5];
					System.arraycopy(a, 0, joined, 0, a.length);
					System.arraycopy(b, 0, joined, a.length, b.length);
					byte[] c = packet(BaseNetControl.CMD_VIDEO_FRAME, (byte) 1, new byte[] { 15 });
					System.arraycopy(c, 0, joined, a.length + b.length, 5);
					out.write(joined);
					out.flush();
					Thread.sleep(50);
					out.write(c, 5, c.length - 5);
					out.flush();
					// Holds the connection open while the client is still reading the frames.
					Thread.sleep(500);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			device.start();
			PreviewNetCtrl preview = new PreviewNetCtrl(NetParamDef.DeviceType.DEV_TYPE_DVR, 0);
			// With encryption status 1, the payload of the preview-start answer ({1, 2, 3}) is
			// expected back as the decrypt key.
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
		// The buffer has room for a plus 20 bytes, but the length passed is a.length + 17. So the
		// valid data is one whole packet and 17 bytes of b, and 3 trailing bytes are never looked
		// at.
		byte[] received = new byte[a.length + 20];
		System.arraycopy(a, 0, received, 0, a.length);
		System.arraycopy(b, 0, received, a.length, 17);
		assertEquals(17, new HBNetCtrl().handleRecvData(received, received.length - 3));
		// The 17 unfinished bytes of b must now sit at the start of the buffer, ready for the next
		// read to append to.
		assertArrayEquals(Arrays.copyOf(b, 17), Arrays.copyOf(received, 17));
	}
}
