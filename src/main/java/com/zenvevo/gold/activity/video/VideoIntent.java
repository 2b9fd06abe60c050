/*
 * Packs a video screen's configuration into an Android Intent's extras and reads it back. Static
 * setters write extras onto the caller's Intent, and from() builds a fresh instance from the same
 * keys. It turns stored device serial numbers back into Device objects through
 * Account.getInstance(), and the getters then return what was read. A device list is flattened
 * into a count plus per-index keys such as "Device0" and "Device0Channel". Any key missing from
 * the Intent leaves the field default in place: a 1x1 grid, grouping by device, and the own-device
 * function flags.
 */
package com.zenvevo.gold.activity.video;

import android.content.Intent;

import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.manager.device.DeviceChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频的Intent，整合{@link android.content.Intent}，方便配置视频的各种属性
 */

final public class VideoIntent {
	/** 视频类型 */
	public static final int FUNCTION_FLAG_VIDEO_TYPE = 0x0001;
	/** 布局模式 */
	public static final int FUNCTION_FLAG_GRID = 0x0002;
	/** 设备列表栏 */
	public static final int FUNCTION_FLAG_DEVICE_LIST = 0x0004;
	/** 频道列表栏 */
	public static final int FUNCTION_FLAG_CHANNEL_LIST = 0x0008;
	/** 回放 */
	public static final int FUNCTION_FLAG_PLAYBACK = 0x0010;
	/** 云台控制 */
	public static final int FUNCTION_FLAG_PTZ = 0x0020;
	/** 对讲 */
	public static final int FUNCTION_FLAG_TALKBACK = 0x0080;
	/** 快照 */
	public static final int FUNCTION_FLAG_SNAPSHOT = 0x0100;
	/** 录像 */
	public static final int FUNCTION_FLAG_RECORD = 0x0200;
	/** 分页 */
	public static final int FUNCTION_FLAG_PAGES = 0x0400;
	/** 日历插件，用于选择视频回放日期 */
	public static final int FUNCTION_FLAG_CALENDAR = 0x1000;
	/** 播放/暂停 */
	public static final int FUNCTION_FLAG_PLAY_PAUSE = 0x2000;
	/** 回放时间 */
	public static final String PLAYBACK_TIME = "playback_time";
	/** 回放是否播放 */
	public static final String PLAYBACK_ISPLAY = "isplay";
	/** 时间轴 */
	public static final int FUNCTION_FLAG_TIME_AXIS = 0x0800;
	/** 设备锁 */
	public static final int FUNCTION_FLAG_LOCK = 0x0040;
	/** 自有设备默认属性 */
	public static final int FUNCTION_FLAG_MY_DEVICE_DEFAULT = FUNCTION_FLAG_VIDEO_TYPE | FUNCTION_FLAG_GRID | FUNCTION_FLAG_DEVICE_LIST
			| FUNCTION_FLAG_PLAYBACK | FUNCTION_FLAG_PTZ | FUNCTION_FLAG_TALKBACK | FUNCTION_FLAG_SNAPSHOT
			| FUNCTION_FLAG_RECORD | FUNCTION_FLAG_PAGES | FUNCTION_FLAG_LOCK;
	/** 公共设备默认属性 */
	public static final int FUNCTION_FLAG_PUBLIC_DEVICE_DEFAULT = FUNCTION_FLAG_VIDEO_TYPE | FUNCTION_FLAG_CHANNEL_LIST
			| FUNCTION_FLAG_LOCK | FUNCTION_FLAG_SNAPSHOT
			| FUNCTION_FLAG_RECORD | FUNCTION_FLAG_PAGES;
	/** 共享设备默认属性 */
	public static final int FUNCTION_FLAG_SHARED_DEVICE_DEFAULT = FUNCTION_FLAG_VIDEO_TYPE | FUNCTION_FLAG_CHANNEL_LIST
			| FUNCTION_FLAG_LOCK | FUNCTION_FLAG_SNAPSHOT
			| FUNCTION_FLAG_RECORD | FUNCTION_FLAG_PAGES;
	/** 回放的默认属性 */
	public static final int FUNCTION_FLAG_PLAYBACK_DEFAULT = FUNCTION_FLAG_DEVICE_LIST | FUNCTION_FLAG_LOCK | FUNCTION_FLAG_SNAPSHOT
			| FUNCTION_FLAG_RECORD | FUNCTION_FLAG_CALENDAR | FUNCTION_FLAG_TIME_AXIS | FUNCTION_FLAG_PLAY_PAUSE;
	/** 请求键：设备数量 */
	private static final String REQUEST_DEVICE_COUNT = "DeviceCount";
	/** 请求键：第i个设备的sn */
	private static final String REQUEST_DEVICE = "Device";
	/** 请求键：第i个设备被选择的通道 */
	private static final String REQUEST_CHANNEL = "Channel";
	/** 请求键：当前的设备 */
	private static final String REQUEST_CURRENT_DEVICE = "CurrentDevice";
	/** 请求键：用Sn和通道索引定位当前选择的频道 */
	private static final String REQUEST_CURRENT_CHANNEL = "CurrentChannel";
	/** 请求键：是否以设备分组 */
	private static final String REQUEST_GROUP_BY_DEVICE = "GroupByDevice";
	/** 请求键：窗口网格行数 */
	private static final String REQUEST_GRID_ROW_COUNT = "GridRowCount";
	/** 请求键：窗口网格列数 */
	private static final String REQUEST_GRID_COLUMN_COUNT = "GridColumnCount";
	/** 请求键：功能开关，由一系列FUNCTION_FLAG_XXX相或获得 */
	private static final String REQUEST_FUNCTION_FLAG = "FunctionFlag";
	/** 设备列表 */
	private List<DeviceChannel> mDeviceChannels = new ArrayList<>();
	/** 当前选择的频道 */
	private Channel mCurrentChannel = null;
	/** 窗口网格行数 */
	private int mGridRowCount = 1;
	/** 窗口网格列数 */
	private int mGridColumnCount = 1;
	/** 是否以设备分组 */
	private boolean mGroupByDevice = true;
	/** 功能是否打开（界面上是否显示相应按钮） */
	private int mFunctionFlag = FUNCTION_FLAG_MY_DEVICE_DEFAULT;

	/**
	 * Instances come only from from(); callers configure an Intent through the static setters
	 * instead.
	 */
	private VideoIntent() {
	}

	/**
	 * A null intent yields an instance holding only the field defaults. Devices the account does
	 * not find are skipped, so the list can be shorter than the stored count. For example, a count
	 * of 3 where the serial under "Device1" is unknown gives two entries, from indexes 0 and 2.
	 */
	public static VideoIntent from(Intent intent) {
		VideoIntent videoIntent = new VideoIntent();
		if (intent != null) {
			Account account = Account.getInstance();
			videoIntent.mGridRowCount = intent.getIntExtra(REQUEST_GRID_ROW_COUNT, 1);
			videoIntent.mGridColumnCount = intent.getIntExtra(REQUEST_GRID_COLUMN_COUNT, 1);
			// 取出设备数目
			int deviceCount = intent.getIntExtra(REQUEST_DEVICE_COUNT, 0);
			// Each index i is read under REQUEST_DEVICE + i, and its filter under that key plus
			// REQUEST_CHANNEL. These keys must match the ones built in setDeviceChannels.
			if (deviceCount > 0) {
				for (int i = 0; i < deviceCount; i++) {
					String deviceKey = REQUEST_DEVICE + i;
					String deviceSn = intent.getStringExtra(deviceKey);
					Device device = account.findDeviceBySn(deviceSn);
					if (device != null) {
						DeviceChannel dc = new DeviceChannel();
						dc.device = device;
						String channelFilterKey = deviceKey + REQUEST_CHANNEL;
						int[] channelFilterArray = intent.getIntArrayExtra(channelFilterKey);
						// No array means no filter was written, leaving channelFilter empty.
						// setDeviceChannels writes an array only for a non-empty filter, so an
						// empty filter and an absent one read back the same way.
						if (channelFilterArray != null) {
							// 有具体的通道，由于使用了int[]存储，需手动转成list
							for (int index : channelFilterArray) {
								dc.channelFilter.add(index);
							}
						}
						videoIntent.mDeviceChannels.add(dc);
					}
				}
			}
			// The current channel is resolved separately from the device list, so it may belong to
			// a device that is not in mDeviceChannels.
			String currentDeviceSn = intent.getStringExtra(REQUEST_CURRENT_DEVICE);
			Device currentDevice = account.findDeviceBySn(currentDeviceSn);
			if (currentDevice != null) {
				// -1 is passed to Device.getChannel when no index was stored; what that returns is
				// up to Device.
				int currentChannelIndex = intent.getIntExtra(REQUEST_CURRENT_CHANNEL, -1);
				videoIntent.mCurrentChannel = currentDevice.getChannel(currentChannelIndex);
			}
			videoIntent.mGroupByDevice = intent.getBooleanExtra(REQUEST_GROUP_BY_DEVICE, true);
			// A missing flag falls back to the own-device default, the same value as the field
			// initializer.
			videoIntent.mFunctionFlag = intent.getIntExtra(REQUEST_FUNCTION_FLAG, FUNCTION_FLAG_MY_DEVICE_DEFAULT);
		}
		return videoIntent;
	}

	/**
	 * The count written is deviceChannels.size(), taken before null entries are filtered out.
	 * Because i advances for every entry, a skipped entry leaves a gap that from() reads as a
	 * missing serial and drops. For example, [A, null, B] writes count 3, Device0 = A and Device2
	 * = B.
	 */
	public static void setDeviceChannels(Intent intent, List<DeviceChannel> deviceChannels) {
		if (intent != null && deviceChannels != null) {
			// 写入设备数目
			intent.putExtra(REQUEST_DEVICE_COUNT, deviceChannels.size());
			int i = 0;
			for (DeviceChannel dc : deviceChannels) {
				if (dc != null && dc.device != null) {
					String deviceKey = REQUEST_DEVICE + i;
					intent.putExtra(deviceKey, dc.device.getDeviceSn());

					if (!dc.channelFilter.isEmpty()) {
						// 有具体的通道，转成int[]存入Intent
						int[] channelFilterArray = new int[dc.channelFilter.size()];
						int j = 0;
						for (int index : dc.channelFilter) {
							channelFilterArray[j++] = index;
						}
						String channelFilterKey = deviceKey + REQUEST_CHANNEL;
						intent.putExtra(channelFilterKey, channelFilterArray);
					}
				}
				// Incrementing outside the null check keeps each key index equal to the entry's
				// position in the list.
				i++;
			}
		}
	}

	/**
	 * Each device is wrapped with an empty channel filter. A null list writes a count of zero. A
	 * null element becomes an entry with no device: setDeviceChannels skips it but still counts
	 * it.
	 */
	public static void setDevices(Intent intent, List<Device> devices) {
		List<DeviceChannel> deviceChannels = new ArrayList<>();
		if (devices != null) {
			for (Device device : devices) {
				DeviceChannel dc = new DeviceChannel();
				dc.device = device;
				deviceChannels.add(dc);
			}
		}
		setDeviceChannels(intent, deviceChannels);
	}

	/**
	 * A null argument writes a count of zero. Keys left over from an earlier call stay in the
	 * Intent, but from() reads only up to the count.
	 */
	public static void setDeviceChannel(Intent intent, DeviceChannel deviceChannel) {
		List<DeviceChannel> deviceChannels = new ArrayList<>();
		if (deviceChannel != null) {
			deviceChannels.add(deviceChannel);
		}
		setDeviceChannels(intent, deviceChannels);
	}

	/**
	 * Same as setDeviceChannel, for a bare Device with no channel filter.
	 */
	public static void setDevice(Intent intent, Device device) {
		List<DeviceChannel> deviceChannels = new ArrayList<>();
		if (device != null) {
			DeviceChannel dc = new DeviceChannel();
			dc.device = device;
			deviceChannels.add(dc);
		}
		setDeviceChannels(intent, deviceChannels);
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in later calls.
	 */
	public List<DeviceChannel> getDeviceChannels() {
		return mDeviceChannels;
	}

	/**
	 * The channel is stored as its parent device's serial plus its index, because from() looks it
	 * up again by serial. getParentDevice() is dereferenced, so it must not return null.
	 */
	public static void setCurrentChannel(Intent intent, Channel channel) {
		if (intent != null && channel != null) {
			intent.putExtra(REQUEST_CURRENT_DEVICE, channel.getParentDevice().getDeviceSn());
			intent.putExtra(REQUEST_CURRENT_CHANNEL, channel.getIndex());
		}
	}

	/**
	 * Writes the same two keys as the Channel overload, for callers that have only a serial and an
	 * index.
	 */
	public static void setCurrentChannel(Intent intent, String deviceSn, int channelIndex) {
		if (intent != null && deviceSn != null) {
			intent.putExtra(REQUEST_CURRENT_DEVICE, deviceSn);
			intent.putExtra(REQUEST_CURRENT_CHANNEL, channelIndex);
		}
	}

	public Channel getCurrentChannel() {
		return mCurrentChannel;
	}

	/**
	 * Values are stored as given, with no range check. from() uses 1 for each one that is absent.
	 */
	public static void setGridSize(Intent intent, int rowCount, int columnCount) {
		if (intent != null) {
			intent.putExtra(REQUEST_GRID_ROW_COUNT, rowCount);
			intent.putExtra(REQUEST_GRID_COLUMN_COUNT, columnCount);
		}
	}

	public int getGridRowCount() {
		return mGridRowCount;
	}

	public int getGridColumnCount() {
		return mGridColumnCount;
	}

	public static void setGroupByDevice(Intent intent, boolean byDevice) {
		if (intent != null) {
			intent.putExtra(REQUEST_GROUP_BY_DEVICE, byDevice);
		}
	}

	public boolean getGroupByDevice() {
		return mGroupByDevice;
	}

	/**
	 * flag is an OR of FUNCTION_FLAG_* values. Readers test a feature with, for example,
	 * (getFunctionFlag() & FUNCTION_FLAG_PTZ) != 0.
	 */
	public static void setFunctionFlag(Intent intent, int flag) {
		if (intent != null) {
			intent.putExtra(REQUEST_FUNCTION_FLAG, flag);
		}
	}

	public int getFunctionFlag() {
		return mFunctionFlag;
	}
}
