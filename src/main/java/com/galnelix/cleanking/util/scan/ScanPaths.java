/*
 * Splits a set of folders under external storage across several FileScanner instances and merges
 * their results. init reads a comma-separated folder list from the CONFIG preferences, or falls
 * back to defaultPaths with recursive scanning, turns each entry into a File, cuts the array into
 * chunks and gives one chunk to each scanner. start and stop are passed on to every scanner. Each
 * scanner reports back to this object, which forwards per-file and per-directory events straight
 * to the callback. Under a lock it also adds each finished scanner's lists to its own, and calls
 * the callback's onScanFinished with the merged lists once finalThreadCount scanners have
 * finished. The callback doubles as the Context used to read preferences.
 */
package com.galnelix.cleanking.util.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanPaths implements FileScanner.ScanListener
{
	private FileScanner.ScanListener scanCallback;

	public Context context;

	private int threadCount = 3;

	private int nSearchType = 0;

	private List<FileScanner.ScannedFile> apks;
	
	private List<FileScanner.ScannedFile> logs;
	
	private List<FileScanner.ScannedFile> largeFiles;

	private List<FileScanner> sdDeepScanners;

	//扫描文件
	public static String[] defaultPaths = new String[]{
			"/Sonnenblume",
			"/BaiduAs674819ba",
			"/download",    //根下的download
			"/tencent/QQfile_recv",
			"/ExtractedApks",
			"/DCIM",
			"/ttpod/song",
			"/TBS",
			"/Music",
			"/video",
			"/.estrongs/recycle",
			"/gifshow",
			"/BaiduTranslate",
			"/baidu/searchbox/aps/download",  //手机百度内置浏览器的安装包缓存目录
			"/baidu/searchbox/safeurl",  //手机百度内置浏览器的下载文件
			"/BaiduTranslate/db",
			"/.ummm",    //根下的.ummm
			"/Android/data/com.hlhy.racing.demo/files/racing",
			"/Android/data/com.tencent.mobileqq/qzone/video_cache/",   //qq空间
			"/Android/data/com.pbz.graprag.zzpc/lpnffrgf",
			"/Android/data/com.bbk.appstore/files",
			"/Android/data/com.pbz.graprag.zzpc.lpnq",
			"/Android/data/com.xiaomi.market/files/Download/apks",
			"/DCIM/100ANDRO",	//根下的DCIM，出厂默认带的
			"/tencent/MobileQQ/shortvideo/",
			"/tencent/msflogs/com/tencent/mobileqq",
			"/com",  //根下的com
			"/tencent/MicroMsg/Download",
			"/360Browser/download",
			"/baofeng/download",   //暴风影音离线下载的资源目录
			"/ucdownlads/videodata",
			"/android/data/com.ucmobile",
			"/Android/data/com.xunlei.kankan/",
			"/Android/data/com.cto51.student/edu_51cto",  //51学院下载
			"/Android/data/com.tencent.qqlive/cache/download",
			"/youku",  //优酷视频缓存目录
			"/youkucache"
	};

	public static String[] paths = defaultPaths;

	// 扫描线程
	private int finalThreadCount;

	private AtomicInteger completeCount = new AtomicInteger(0);

	public ScanPaths(int threadCount, FileScanner.ScanListener callback, int nSearchType)
	{
		this.threadCount = threadCount;
		this.scanCallback = callback;
		this.nSearchType = nSearchType;
		this.context = (Context) callback;
		init();
	}

	private void init()
	{
		apks = new ArrayList<FileScanner.ScannedFile>();
		logs = new ArrayList<FileScanner.ScannedFile>();
		largeFiles = new ArrayList<FileScanner.ScannedFile>();

		sdDeepScanners = new ArrayList<FileScanner>();

		SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		boolean scanRecursive = false;

		String sFolderScanPaths =  sp.getString("sFolderScanPaths", "");

		String[] folders = null;
		if(sFolderScanPaths.isEmpty())
		{
			folders = defaultPaths;
			scanRecursive = true;
		}
		else
		{
			scanRecursive = false;
			// The -1 limit keeps empty entries, so "/a,,/b" yields three entries and an empty one
			// names the storage root itself.
			folders = sFolderScanPaths.split(",", -1) ;
		}

		// files keeps one slot per entry, at the same index as in folders.
		File[] files = new File[folders.length];

		for(int i = 0; i < folders.length; i ++)
		{
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folders[i]);
			// A recursive scan walks a folder below another listed one already.
			if(folder.exists() && !(scanRecursive && isInsideAnother(folders, i)))
			{
				files[i] = folder;
			}
		}

		if(files.length == 0)
		{
			if(scanCallback != null)
			{
				scanCallback.onScanFinished(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
			}
			return;
		}

		// Clamping keeps each chunk at least one file long; for example 5 threads over 2 files
		// become 2.
		if(threadCount > files.length)
		{
			threadCount = files.length;
		}

		int splitCount = 0;

		// The thread count sets the chunk size, not the number of chunks: 37 files with 3 threads
		// give chunks of 12, and splitArray returns 12, 12, 12 and 1, so four scanners run.
		splitCount = files.length / threadCount;
		if(splitCount <= 0)
		{
			splitCount = files.length;
		}

		List<File[]> afterSplit = splitArray(files, splitCount);
		// Completion is counted against the actual number of chunks, which can exceed threadCount
		// as shown above.
		this.finalThreadCount = afterSplit.size();

		for(File[] fs: afterSplit)
		{
			FileScanner scanner = new FileScanner(this, nSearchType);
			scanner.setScanFiles(Arrays.asList(fs));
			scanner.setUseDefaultPaths(scanRecursive);
			sdDeepScanners.add(scanner);
		}
	}

	/**
	 * Whether folders[i] lies below another entry of folders, which a recursive scan walks
	 * already. For example "/DCIM/100ANDRO" lies below "/DCIM"; a trailing "/" does not count.
	 */
	public static boolean isInsideAnother(String[] folders, int i)
	{
		// Appending "/" keeps "/DCIMX" from matching the prefix "/DCIM/".
		String path = new File(folders[i]).getPath() + "/";
		for(String other : folders)
		{
			String parent = new File(other).getPath() + "/";
			// The length test rules out the entry itself and any entry equal to it.
			if(path.length() > parent.length() && path.startsWith(parent))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 平均拆分数组
	 * @param source    源数组
	 * @param maxCount  单个数组最大数量
	 */
	public static <T> List<T[]> splitArray(T[] source, int maxCount)
	{
		// Full chunks of maxCount come first and the leftover goes last: 7 items with maxCount 2
		// give sequence 3 and remainder 1, so ranges [0,2), [2,4), [4,6) and [6,7).
		int sequence = source.length / maxCount;

		int remainder = source.length % maxCount;

		List<T[]> list = new ArrayList<>();

		int index = 0;
		int start = 0;
		while (index < sequence)
		{
			int end = start + maxCount;
			T[] newSource = Arrays.copyOfRange(source, start, end);
			list.add(newSource);
			start = end;
			index ++;
		}
		if (remainder > 0)
		{
			T[] rt = Arrays.copyOfRange(source, start, start + remainder);
			list.add(rt);
		}
		return list;
	}

	public void stop()
	{
		for(FileScanner sd: sdDeepScanners)
		{
			sd.stop();
		}
	}

	@Override
	public synchronized void onScanFinished(List<FileScanner.ScannedFile> apks, List<FileScanner.ScannedFile> logs, List<FileScanner.ScannedFile> largeFiles)
	{
		this.apks.addAll(apks);
		this.logs.addAll(logs);
		this.largeFiles.addAll(largeFiles);

		// Scanners may finish on different threads; the method lock keeps the addAll calls from
		// interleaving, and the atomic counter keeps the finish count exact.
		int currentCount = completeCount.addAndGet(1);

		if(currentCount >= finalThreadCount)
		{
			if(scanCallback != null)
			{
				scanCallback.onScanFinished(this.apks, this.logs, this.largeFiles);
			}
		}
	}

	@Override
	public void onFileCounted(FileScanner.ScannedFile scanResult)
	{
		if(scanCallback != null)
		{
			scanCallback.onFileCounted(scanResult);
		}
	}

	@Override
	public void onScanDirectory(File file)
	{
		if(scanCallback != null)
		{
			scanCallback.onScanDirectory(file);
		}
	}

	public void start()
	{
		for(FileScanner sd: sdDeepScanners)
		{
			sd.start();
		}
	}
}
