package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the DVR/NVR/IP camera (a device, not rebuilt here) that com.belsalin.netsdk talks to, and for the
 * streaming platform that SMSNetCtrl logs in to. It listens on a loopback port and answers from state it keeps.
 * Run it with {@code main(port, type DVR|NVR|IPC, channels[, zero])}, or in-process: {@code new DvrStandIn("DVR", 4)},
 * set the public settings, {@code start(0)} returns the port, {@code close()} drops every connection.
 *
 * <h3>Wire format</h3>
 * Every packet: a 16-byte little-endian header, then the data. Header: int "SDVR" (1381385299), 4-byte login id,
 * short command at 8, short data length at 10 (signed: packets stay under 32 KB), then in a request byte 14 may be
 * set (the key request sets it to 1); in an answer byte 12 is the result (1 success, 0 failure) and bytes 14..15
 * a signed error code. Answers carry the command of the request. Times are ints packed as
 * (year-2000)<<26 | month(1..12)<<22 | day<<17 | hour<<12 | minute<<6 | second, local time.
 * Unknown commands fail with -23. Commands other than 64, 0, 300 need a login id that 0 or 300 handed out.
 * <pre>
 * 64  key request            -> [key byte]; the login hash is MD5(password bytes + key byte)
 * 0   login: name[32] hash[16] name length at 48, 16 at 52
 *                             -> header bytes 4..7 the login id; data: channel count at 52, 0 (UTF-8) at 53,
 *                                channel names [32] from 86. Errors: -101 unknown user, -102 wrong password
 * 1   logout (no answer)      255 heartbeat every 5 s (no answer)
 * 113 device type            -> "9T.." DVR, "NVRs" NVR (an IPC has 1 channel and is not asked)
 * 40  device info            -> 24 bytes, serial number (4 bytes, shown as 8 hex digits) at 20
 * 274 encryption             -> one byte per channel and the zero channel, 1 = encrypted
 * 38/198 (NVR) device config -> 192 bytes: name[32] at 4; DVR/IPC: version[16] at 92, build[16] at 108,
 *                               model[16] at 144; NVR: "model version"[64] at 92, build[32] at 156.
 *                               39/199 writes it back (name at 4)
 * 42 [ch] channel config     -> ch, int size, name[32] at 5; NVR 210 [ch] -> int ch, name[32] at 4; 43/211 write
 * 56 users                   -> records of name[32] password[16]; 57 writes the table
 * 55 set time: 6 ints year, month, day, hour, minute, second (the stand-in's clock then runs from there)
 * 71 [ch type year-2000 month stream] -> 31 bytes, 1 on days with recordings of that type
 * 69 [ch type, int begin, int end, short index, short count] -> int total, then per file 16 bytes:
 *       ch, type, 0, 0, int start, int stop, int size. Files: 10 minutes each, from midnight 7 days before the
 *       start to now; every 6th is a motion file (4), the others timing files (2)
 * 44 [ch int30 0xff ...] DVR video -> 30 bytes: ch, int 30, 0xff, main: audio at 6, int bit rate 10, int frame
 *       rate 14; sub: audio 18, int 22, int 26; 45 writes it back
 * 212 [ch stream] NVR video  -> 568 bytes: ch, stream, frame rate at 564, bit rate at 565, audio at 566; 213 writes
 * 176 [stream+1 0 0 0] IPC video -> 536 bytes: stream+1, frame rate at 10, int bit rate at 508; 177 writes
 * 4 [ch] image               -> ch, brightness, contrast, saturation, hue; 5 writes them
 * 222 [type] voice encode type      7 PTZ: ch, int action, int 0, int preset, int speed (no answer)
 * 65 refresh flash (no answer)      3 [ch stream] stop preview; 28 stop talkback (no answers)
 * 93 zero channel support    -> 18 bytes: support at 11 (2 main and sub stream, 0 none), playback 1 at 17
 * 261 [file] zero channel    -> 156 bytes: enabled at 0, int bit rate at 140, short frame rate at 144, file at
 *                               153; 262 writes it back
 * 168 [file] zero channel, the first protocol version (zeroVersion 1, which fails 261 with -23) -> 152 bytes:
 *                               enabled at 0, int bit rate at 136, short frame rate at 140, file at 150;
 *                               169 writes it back
 * 300 platform login: serial[32] channel count -> login id in header bytes 4..7; -23 for another serial
 * </pre>
 * Media: each stream opens its own connection with the login id in its header. Video frames are command 8
 * (one JPEG each, a solid colour per channel, 320x240 main stream, 160x120 sub stream), audio command 9.
 * <pre>
 * 2 [ch stream encrypted] preview -> [16-byte key] for an encrypted channel; then 10 frames a second.
 *                                    The zero channel's index is the channel count
 * 27 talkback                     -> then the client sends audio (9), which the stand-in keeps
 * 75 [ch stream int start int stop] playback, version 1 -> int session; a version 2 stand-in fails it with [2].
 *       It sends 10 frames a second (one per recorded second) up to the stop time;
 *       77 [int mode, int position, int count, int flags] asks for count frames at once;
 *       76 [int session, int action 1 pause / 0 resume] and 79 [int session] stop go over the login connection
 * 80 (data as 75) playback, version 2 -> no data; 77 as above, 81 [1 pause / 0 resume] on the same connection
 * 66 [ch stream int start int stop] download -> int size; then the frames (67), one per recorded second, and 68
 * </pre>
 * What it saw stays for tests: {@link #lastData(int)}, {@link #count(int)}, {@link #talkAudio()}.
 */
public class DvrStandIn implements Closeable
{
	private static final int MAGIC = 1381385299;
	private static final int FILE_SECONDS = 600;

	/* settings */
	public final String type;
	public final int channels;
	public volatile boolean zeroChannel;
	public volatile int vodVersion = 1;
	public volatile int zeroVersion = 2;
	public volatile String serialNo = "1a2b3c4d";
	public volatile String name;
	public volatile String model;
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	public final Set<Integer> encryptedChannels = ConcurrentHashMap.newKeySet();
	public final String[] channelNames;

	/* what it saw */
	private final Map<Integer, byte[]> mLastData = new ConcurrentHashMap<Integer, byte[]>();
	private final Map<Integer, Integer> mCount = new ConcurrentHashMap<Integer, Integer>();
	private final ByteArrayOutputStream mTalkAudio = new ByteArrayOutputStream();

	/* state */
	private final byte mKey = (byte) new Random().nextInt();
	private final Set<Integer> mSessions = ConcurrentHashMap.newKeySet();
	private final Set<Connection> mConnections = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Connection> mVod = new ConcurrentHashMap<Integer, Connection>();
	private final Map<String, byte[]> mBlocks = new HashMap<String, byte[]>();
	private final Map<String, byte[]> mFrames = new HashMap<String, byte[]>();
	private final long mRecordSince;
	private volatile long mClockOffset;
	private ServerSocket mServer;
	private final Random mRandom = new Random();

	public DvrStandIn(String type, int channels)
	{
		this.type = type;
		this.channels = "IPC".equals(type) ? 1 : channels;
		name = type + " stand-in";
		model = type + "-" + this.channels;
		users.put("admin", "123456");
		channelNames = new String[this.channels];
		for (int i = 0; i < this.channels; i++)
		{
			channelNames[i] = "CH" + (i + 1);
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		midnight(cal);
		mRecordSince = cal.getTimeInMillis();
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		DvrStandIn dvr = new DvrStandIn(args.length > 1 ? args[1] : "DVR", args.length > 2 ? Integer.parseInt(args[2]) : 4);
		dvr.zeroChannel = args.length > 3 && Boolean.parseBoolean(args[3]);
		int port = dvr.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("DvrStandIn " + dvr.type + " with " + dvr.channels + " channels, serial " + dvr.serialNo
				+ ", on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	/** @return the port it listens on (port 0 picks a free one) */
	public int start(int port) throws IOException
	{
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						new Connection(mServer.accept());
					}
				}
				catch (IOException e)
				{
					/* closed */
				}
			}
		});
		return mServer.getLocalPort();
	}

	@Override
	public void close()
	{
		try
		{
			mServer.close();
		}
		catch (IOException e)
		{
			/* closing anyway */
		}
		for (Connection c : mConnections)
		{
			c.close();
		}
	}

	/** @return the data of the last request with this command, null when none came */
	public byte[] lastData(int cmd)
	{
		return mLastData.get(cmd);
	}

	/** @return how many requests with this command came */
	public int count(int cmd)
	{
		Integer n = mCount.get(cmd);
		return n == null ? 0 : n;
	}

	/** @return all talkback audio received */
	public byte[] talkAudio()
	{
		synchronized (mTalkAudio)
		{
			return mTalkAudio.toByteArray();
		}
	}

	/** @return the stand-in's clock, local time in ms */
	public long deviceTime()
	{
		return System.currentTimeMillis() + mClockOffset;
	}

	private static Thread thread(Runnable r)
	{
		Thread t = new Thread(r, "DvrStandIn");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void midnight(Calendar cal)
	{
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static int pack(long millis)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return ((cal.get(Calendar.YEAR) - 2000) << 26) | ((cal.get(Calendar.MONTH) + 1) << 22)
				| (cal.get(Calendar.DAY_OF_MONTH) << 17) | (cal.get(Calendar.HOUR_OF_DAY) << 12)
				| (cal.get(Calendar.MINUTE) << 6) | cal.get(Calendar.SECOND);
	}

	private static long unpack(int time)
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000 + (time >>> 26), ((time >> 22) & 0xf) - 1, (time >> 17) & 0x1f, (time >> 12) & 0x1f,
				(time >> 6) & 0x3f, time & 0x3f);
		return cal.getTimeInMillis();
	}

	private static String text(byte[] data, int offset, int max)
	{
		int end = offset;
		while (end < offset + max && end < data.length && data[end] != 0)
		{
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static void put(byte[] data, int offset, int max, String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		java.util.Arrays.fill(data, offset, offset + max, (byte) 0);
		System.arraycopy(b, 0, data, offset, Math.min(b.length, max));
	}

	private static ByteBuffer le(byte[] data)
	{
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A kept parameter block; made with its defaults on first use. */
	private synchronized byte[] block(String key, int length, int[] defaults)
	{
		byte[] b = mBlocks.get(key);
		if (b == null)
		{
			b = new byte[length];
			for (int i = 0; i + 1 < defaults.length; i += 2)
			{
				b[defaults[i]] = (byte) defaults[i + 1];
			}
			mBlocks.put(key, b);
		}
		return b;
	}

	private synchronized void store(String key, byte[] data)
	{
		mBlocks.put(key, data);
	}

	/** One JPEG frame: a solid colour per channel, its size by stream. */
	private synchronized byte[] frame(int channel, int stream)
	{
		String key = channel + "/" + stream;
		byte[] jpeg = mFrames.get(key);
		if (jpeg == null)
		{
			int width = stream == 0 ? 320 : 160;
			BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(channel / (float) (channels + 1), 0.8f, 0.9f);
			for (int y = 0; y < image.getHeight(); y++)
			{
				for (int x = 0; x < width; x++)
				{
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				ImageIO.write(image, "jpg", out);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			jpeg = out.toByteArray();
			mFrames.put(key, jpeg);
		}
		return jpeg;
	}

	/** @return the start times of the files of these types (a bit mask) from begin to end */
	private List<Long> files(long begin, long end, int types)
	{
		List<Long> list = new ArrayList<Long>();
		long now = deviceTime();
		for (long t = mRecordSince; t <= Math.min(end, now); t += FILE_SECONDS * 1000L)
		{
			if (t >= begin && (fileType(t) & types) != 0)
			{
				list.add(t);
			}
		}
		return list;
	}

	private static int fileType(long start)
	{
		return (start / 1000 / FILE_SECONDS) % 6 == 0 ? 4 : 2;
	}

	/** One client connection; it plays the role its requests ask for. */
	private class Connection
	{
		final Socket socket;
		final OutputStream out;
		int loginId;
		final AtomicInteger credits = new AtomicInteger();
		volatile boolean paused;

		Connection(Socket s) throws IOException
		{
			socket = s;
			out = s.getOutputStream();
			mConnections.add(this);
			thread(new Runnable()
			{
				@Override
				public void run()
				{
					read();
				}
			});
		}

		void read()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[16];
				while (true)
				{
					in.readFully(head);
					ByteBuffer h = le(head);
					if (h.getInt(0) != MAGIC)
					{
						break;
					}
					byte[] data = new byte[Math.max(h.getShort(10), 0)];
					in.readFully(data);
					int cmd = h.getShort(8);
					mLastData.put(cmd, data);
					synchronized (mCount)
					{
						mCount.put(cmd, count(cmd) + 1);
					}
					handle(cmd, h.getInt(4), data);
				}
			}
			catch (IOException | RuntimeException e)
			{
				/* the client went away, or sent what the stand-in cannot read */
			}
			close();
		}

		void close()
		{
			mConnections.remove(this);
			mVod.values().remove(this);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				/* closing anyway */
			}
		}

		boolean open()
		{
			return !socket.isClosed();
		}

		void send(int cmd, int id, boolean ok, int error, byte[] data)
		{
			int length = data == null ? 0 : data.length;
			byte[] packet = new byte[16 + length];
			le(packet).putInt(MAGIC).putInt(id).putShort((short) cmd).putShort((short) length)
					.put((byte) (ok ? 1 : 0)).put((byte) 0).putShort((short) error);
			if (length > 0)
			{
				System.arraycopy(data, 0, packet, 16, length);
			}
			try
			{
				synchronized (out)
				{
					out.write(packet);
					out.flush();
				}
			}
			catch (IOException e)
			{
				close();
			}
		}

		void answer(int cmd, byte[] data)
		{
			send(cmd, loginId, true, 0, data);
		}

		void fail(int cmd, int error, byte[] data)
		{
			send(cmd, loginId, false, error, data);
		}

		void handle(int cmd, int id, byte[] d) throws IOException
		{
			loginId = id;
			if (cmd == 64)
			{
				answer(cmd, new byte[] { mKey });
				return;
			}
			if (cmd == 0)
			{
				login(d);
				return;
			}
			if (cmd == 300)
			{
				if (!text(d, 0, 32).equals(serialNo))
				{
					fail(cmd, -23, null);
					return;
				}
				loginId = mRandom.nextInt() | 1;
				mSessions.add(loginId);
				answer(cmd, null);
				return;
			}
			if (!mSessions.contains(id))
			{
				fail(cmd, -23, null);
				return;
			}
			boolean nvr = "NVR".equals(type);
			ByteBuffer b = le(d);
			switch (cmd)
			{
			case 1:
				mSessions.remove(id);
				close();
				break;
			case 255:	/* heartbeat */
			case 7:		/* PTZ */
			case 65:	/* refresh flash */
				break;
			case 3:		/* stop preview, 28 stop talkback: the client closes those connections itself */
			case 28:
				break;
			case 113:
				answer(cmd, (nvr ? "NVRs" : String.format("9T%02d", channels)).getBytes(StandardCharsets.US_ASCII));
				break;
			case 40:
				byte[] info = new byte[24];
				ByteBuffer.wrap(info).putInt(20, (int) Long.parseLong(serialNo, 16));
				answer(cmd, info);
				break;
			case 274:
				byte[] encrypted = new byte[channels + 1];
				for (int i = 0; i <= channels; i++)
				{
					encrypted[i] = (byte) (encryptedChannels.contains(i) ? 1 : 0);
				}
				answer(cmd, encrypted);
				break;
			case 38:
			case 198:
				byte[] cfg = new byte[192];
				put(cfg, 4, 32, name);
				if (nvr)
				{
					put(cfg, 92, 64, model + " V3.2.0");
					put(cfg, 156, 32, " Build20160301");
				}
				else
				{
					put(cfg, 92, 16, "V3.2.0");
					put(cfg, 108, 16, " Build20160301");
					put(cfg, 144, 16, model);
				}
				answer(cmd, cfg);
				break;
			case 39:
			case 199:
				name = text(d, 4, 32);
				answer(cmd, null);
				break;
			case 42:
			case 210:
				int ch = d[0];
				if (ch < 0 || ch >= channels)
				{
					fail(cmd, -17, null);
					break;
				}
				byte[] chCfg = new byte[nvr ? 36 : 37];
				if (nvr)
				{
					le(chCfg).putInt(0, ch);
				}
				else
				{
					chCfg[0] = (byte) ch;
					le(chCfg).putInt(1, chCfg.length);
				}
				put(chCfg, nvr ? 4 : 5, 32, channelNames[ch]);
				answer(cmd, chCfg);
				break;
			case 43:
			case 211:
				channelNames[nvr ? b.getInt(0) : d[0]] = text(d, nvr ? 4 : 5, 32);
				answer(cmd, null);
				break;
			case 56:
				List<String> names = new ArrayList<String>(users.keySet());
				byte[] table = new byte[48 * names.size()];
				for (int i = 0; i < names.size(); i++)
				{
					put(table, 48 * i, 32, names.get(i));
					put(table, 48 * i + 32, 16, users.get(names.get(i)));
				}
				answer(cmd, table);
				break;
			case 57:
				Map<String, String> newUsers = new LinkedHashMap<String, String>();
				for (int pos = 0; pos + 48 <= d.length; pos += 48)
				{
					newUsers.put(text(d, pos, 32), text(d, pos + 32, 16));
				}
				users.clear();
				users.putAll(newUsers);
				answer(cmd, null);
				break;
			case 55:
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(b.getInt(0), b.getInt(4) - 1, b.getInt(8), b.getInt(12), b.getInt(16), b.getInt(20));
				mClockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
				answer(cmd, null);
				break;
			case 71:
				byte[] days = new byte[31];
				Calendar day = Calendar.getInstance();
				day.clear();
				day.set(2000 + d[2], d[3] - 1, 1);
				for (int i = 0; i < day.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
				{
					day.set(Calendar.DAY_OF_MONTH, i + 1);
					long t = day.getTimeInMillis();
					days[i] = (byte) (files(t, t + 86399000L, d[1]).isEmpty() ? 0 : 1);
				}
				answer(cmd, days);
				break;
			case 69:
				List<Long> all = files(unpack(b.getInt(2)), unpack(b.getInt(6)), d[1]);
				int index = b.getShort(10);
				int n = Math.max(0, Math.min(b.getShort(12), all.size() - index));
				byte[] list = new byte[4 + 16 * n];
				ByteBuffer lb = le(list).putInt(all.size());
				for (int i = 0; i < n; i++)
				{
					long start = all.get(index + i);
					lb.put(d[0]).put((byte) fileType(start)).putShort((short) 0).putInt(pack(start))
							.putInt(pack(start + FILE_SECONDS * 1000L)).putInt(FILE_SECONDS * frame(d[0], 0).length);
				}
				answer(cmd, list);
				break;
			case 44:
				answer(cmd, block("dvr" + d[0], 30, new int[] { 0, d[0], 1, 30, 5, 0xff, 10, 0, 11, 8, 14, 25, 23, 2, 26, 15 }));
				break;
			case 212:
				answer(cmd, block("nvr" + d[0] + "/" + d[1], 568, new int[] { 0, d[0], 1, d[1], 564, 25, 565, 6 }));
				break;
			case 176:
				answer(cmd, block("ipc" + d[0], 536, new int[] { 0, d[0], 4, 1, 6, 1, 10, 25, 509, 8 }));
				break;
			case 4:
				answer(cmd, block("image" + d[0], 5, new int[] { 0, d[0], 1, 128, 2, 128, 3, 128, 4, 128 }));
				break;
			case 45:
				store("dvr" + d[0], d);
				answer(cmd, null);
				break;
			case 213:
				store("nvr" + d[0] + "/" + d[1], d);
				answer(cmd, null);
				break;
			case 177:
				store("ipc" + d[0], d);
				answer(cmd, null);
				break;
			case 5:
				store("image" + d[0], d);
				answer(cmd, null);
				break;
			case 222:
				answer(cmd, null);
				break;
			case 93:
				byte[] support = new byte[18];
				support[11] = (byte) (channels > 1 ? 2 : 0);
				support[17] = 1;
				answer(cmd, support);
				break;
			case 261:
			case 168:
				if ((cmd == 261) != (zeroVersion == 2))
				{
					fail(cmd, -23, null);
					break;
				}
				int file = d.length > 0 ? d[0] : 0;
				byte[] zero = cmd == 261 ? block("zero" + file, 156, new int[] { 141, file == 0 ? 8 : 2, 144, 25, 153, file })
						: block("zero1/" + file, 152, new int[] { 137, file == 0 ? 8 : 2, 140, 25, 150, file });
				zero[0] = (byte) (zeroChannel ? 1 : 0);
				answer(cmd, zero);
				break;
			case 262:
				store("zero" + d[153], d);
				answer(cmd, null);
				break;
			case 169:
				store("zero1/" + d[150], d);
				answer(cmd, null);
				break;
			case 2:
				preview(d);
				break;
			case 27:
				answer(cmd, null);
				break;
			case 9:
				synchronized (mTalkAudio)
				{
					mTalkAudio.write(d);
				}
				break;
			case 75:
			case 80:
				if ((cmd == 75 ? 1 : 2) != vodVersion)
				{
					fail(cmd, -23, cmd == 75 ? new byte[] { (byte) vodVersion } : null);
					break;
				}
				int session = mRandom.nextInt() & 0x7fffffff;
				mVod.put(session, this);
				answer(cmd, cmd == 75 ? le(new byte[4]).putInt(session).array() : null);
				stream(d[0], d[1], (int) ((unpack(b.getInt(6)) - unpack(b.getInt(2))) / 1000), false);
				break;
			case 77:
				credits.addAndGet(b.getInt(8));
				break;
			case 76:
			case 79:
				Connection vod = mVod.get(b.getInt(0));
				if (vod != null && cmd == 79)
				{
					vod.close();
				}
				else if (vod != null)
				{
					vod.paused = b.getInt(4) == 1;
				}
				break;
			case 81:
				paused = d[0] == 1;
				break;
			case 66:
				int seconds = (int) ((unpack(b.getInt(6)) - unpack(b.getInt(2))) / 1000);
				answer(cmd, le(new byte[4]).putInt(seconds * frame(d[0], d[1]).length).array());
				stream(d[0], d[1], seconds, true);
				break;
			default:
				fail(cmd, -23, null);
				break;
			}
		}

		void login(byte[] d) throws IOException
		{
			String user = text(d, 0, Math.min(d[48], 32));
			String password = users.get(user);
			if (password == null)
			{
				fail(0, -101, null);
				return;
			}
			byte[] hash = new byte[16];
			try
			{
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(password.getBytes(StandardCharsets.UTF_8));
				md5.update(mKey);
				hash = md5.digest();
			}
			catch (java.security.NoSuchAlgorithmException e)
			{
				throw new IOException(e);
			}
			if (!java.util.Arrays.equals(hash, java.util.Arrays.copyOfRange(d, 32, 48)))
			{
				fail(0, -102, null);
				return;
			}
			loginId = mRandom.nextInt() | 1;
			mSessions.add(loginId);
			byte[] info = new byte[86 + 32 * channels];
			info[52] = (byte) channels;
			for (int i = 0; i < channels; i++)
			{
				put(info, 86 + 32 * i, 32, channelNames[i]);
			}
			answer(0, info);
		}

		void preview(byte[] d)
		{
			final int channel = d[0];
			final int stream = d[1];
			if (channel < 0 || channel > channels || (channel == channels && !zeroChannel))
			{
				fail(2, -17, null);
				return;
			}
			byte[] key = null;
			if (encryptedChannels.contains(channel))
			{
				key = new byte[16];
				mRandom.nextBytes(key);
			}
			answer(2, key);
			thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (open())
					{
						send(8, loginId, true, 0, frame(channel, stream));
						pause(100);
					}
				}
			});
		}

		/** Playback (10 frames a second, or at once as many as 77 asked for) or download (all frames, then 68). */
		void stream(final int channel, final int stream, final int frames, final boolean download)
		{
			thread(new Runnable()
			{
				@Override
				public void run()
				{
					int sent = 0;
					while (open() && sent < frames)
					{
						if (download)
						{
							send(67, loginId, true, 0, frame(channel, stream));
							sent++;
							pause(2);
						}
						else if (paused)
						{
							pause(10);
						}
						else
						{
							send(8, loginId, true, 0, frame(channel, stream));
							sent++;
							if (credits.get() > 0)
							{
								credits.decrementAndGet();
							}
							else
							{
								pause(100);
							}
						}
					}
					if (download)
					{
						send(68, loginId, true, 0, null);
					}
				}
			});
		}
	}

	private static void pause(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
