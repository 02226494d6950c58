/*
 * Static helpers for the app-update flow. They map download status codes, verify a downloaded APK
 * against the server's UpdateInfo by MD5, package name and version code, convert UpdateInfo to and
 * from a compact JSON form, and read the installed app's version code, signature and last update
 * time. Those three values are cached in public static fields on first call, so later calls return
 * the first result. checkDownloadedPackage reads UpdateManager's current UpdateInfo and
 * getVersionCode. verifyDownloadedFile runs convertDownloadStatus first and hashes the file only
 * when that yields -1. toJson and parseUpdateInfo share the same short keys.
 */
package app.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.settings.Logger;
import app.update.lib.digest.DigestUtils;

import com.daldato.appupdate.UpdateInfo;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBPackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
	
	/**
	 * Filled lazily by getVersionCode; null means not yet read.
	 */
	public static Integer sVersionCodeCache;
	
	/**
	 * Filled by getLastUpdateTime; it holds -1 once a lookup failed, and that result is cached
	 * too.
	 */
	public static Long sLastUpdateTimeCache;

	/**
	 * Filled lazily by getSignature for this app's own package.
	 */
	public static String sSignatureCache;

	/**
	 * Convert a download status code to an update download status.
	 * 
	 * @param downloadStatus
	 * @return -1 on success, 0 for an unknown status, otherwise the update download status (1 to 9)
	 */
	public static int convertDownloadStatus(int downloadStatus) {
		if (DXBConfig.SHOULD_LOG) {
			Logger.log("Converting download status, status:" + downloadStatus);
		}
		// Codes not listed keep 0. Example: 494 falls in the group giving 7, and only 200 gives
		// -1.
		int status = 0;
		switch (downloadStatus) {
		case 193:
		case 600:
			status = 1;
			break;
		case 194:
		case 195:
		case 497:
			status = 2;
			break;
		case 492:
			status = 4;
			break;
		case 499:
			status = 5;
			break;
		case 498:
			status = 6;
			break;
		case 493:
		case 494:
		case 495:
		case 503:
			status = 7;
			break;
		case 500:
			status = 8;
			break;
		case 197:
			status = 9;
			break;
		case 200:
			status = -1;
			break;
		}
		return status;
	}
	
	/**
	 * Check downloaded package.
	 * 
	 * @param c
	 * @param filePath
	 * @return <ul>
	 *         <li>no problem found 0
	 *         <li>error 1
	 *         <li>old version 2
	 *         <li>package name differs from the local one 3
	 *         <li>bad package (md5 mismatch) 4
	 *         </ul>
	 */
	public static int checkDownloadedPackage(Context c, String filePath) {
		// Checks run in order and the first failure decides the code: a missing path or a
		// non-file, then no UpdateInfo, then an MD5 mismatch, then an unreadable archive, then
		// package name and version. Passing every check leaves 0.
		int result = 0;
		if (TextUtils.isEmpty(filePath)) {
			result = 1;
		} else {
			File targetFile = new File(filePath);
			if (targetFile.exists() && targetFile.isFile()) {
				PackageManager pm = c.getPackageManager();
				UpdateManager manager = UpdateManager.getInstance(c);
				UpdateInfo info = manager.getUpdateInfo();
				if (info == null) {
					result = 1;
				} else {
					String local = c.getPackageName();
					String remote;
					// Without a server package name, the download is taken to be for this app.
					if (!TextUtils.isEmpty(info.packageName)) {
						remote = info.packageName;
					} else {
						remote = local;
					}
					String fileMd5 = computeFileMd5(filePath);
					String serverMd5 = info.checksum;
					// The computed hash is never empty here, so a missing or empty server checksum
					// always fails the equals test and gives 4.
					if (TextUtils.isEmpty(fileMd5) || !fileMd5.equals(serverMd5)) {
						result = 4;
					} else {
						int archiveFlags = PackageManager.GET_CONFIGURATIONS;
						PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, archiveFlags);
						if(pkgInfo == null) {
							result = 1;
						} else if (local.equals(remote)) {
							final String serverPkgName = pkgInfo.packageName;
							if (!local.equals(serverPkgName)) {
								result = 3;
							} else {
								final int localVersion = getVersionCode(c);
								final int serverVersion = pkgInfo.versionCode;
								// A negative local version code counts as an error. Otherwise, an
								// equal or lower archive version gives 2: local 12 against archive
								// 12 gives 2, while archive 13 leaves 0.
								if (localVersion < 0) {
									result = 1;
								} else {
									if (localVersion >= serverVersion) {
										result = 2;
									}
								}
							}
						}
					}
				}
			} else {
				result = 1;
			}
		}
		return result;
	}
    
	/**
	 * 
	 * @param downloadInfo
	 * @param downloadStatus
	 * @param md5sum
	 * @return -1 All tests passed, otherwise the converted download status
	 *         <li>DOWNLOAD_STATUS_ERROR_BAD_PKG 4
	 */
	public static int verifyDownloadedFile(@NonNull com.daldato.library.network.DownloadInfo downloadInfo, int downloadStatus,
			String md5sum) {
		// Any status other than success is returned in its converted form, and the file is not
		// examined.
		int downloadResult = convertDownloadStatus(downloadStatus);
		if (-1 != downloadResult) {
			if (DXBConfig.SHOULD_LOG) {
				Logger.log("Download file is failed!");
			}
			return downloadResult;
		}
		File apkFile = downloadInfo.file;
		// A missing file is reported as a bad package (4), the same code as an MD5 mismatch.
		if (apkFile == null) {
			if (DXBConfig.SHOULD_LOG) {
				Logger.log("Download file does not exist!");
			}
			return 4;
		}
		// With no expected md5sum, the file is accepted without hashing. On a mismatch the file is
		// deleted so it cannot be installed later.
		if (!TextUtils.isEmpty(md5sum)) {
			String realMd5sum = DigestUtils.md5File(apkFile.getAbsolutePath());
			if (!md5sum.equals(realMd5sum)) {
				if (DXBConfig.SHOULD_LOG) {
					Logger.log("MD5SUM is not same, delete file, expect:" + md5sum + ", got:" + realMd5sum);
				}
				apkFile.delete();
				return 4;
			} else {
				if (DXBConfig.SHOULD_LOG) {
					Logger.log("MD5SUM is same");
				}
			}
		} else {
			if (DXBConfig.SHOULD_LOG) {
				Logger.log("Target md5sum not specified");
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Convert {@link UpdateInfo} to JSON string.
	 */
	public static String toJson(UpdateInfo updateInfo) {
		JSONObject json = new JSONObject();
		
		try {
			// Only a complete, available update is written in full. Otherwise the JSON is just
			// {"ava":false}, which parseUpdateInfo reads back as an unavailable update.
			if (updateInfo.available && updateInfo.versionCode > 0 &&
					updateInfo.versionName != null && updateInfo.downloadURL != null) {
				json.put("ava", updateInfo.available);
				json.put("vc", updateInfo.versionCode);
				json.put("vn", updateInfo.versionName);
				json.put("url", updateInfo.downloadURL);
				json.put("dspt", updateInfo.description);
				json.put("md5", updateInfo.checksum);
				json.put("pkg", updateInfo.packageName);
				json.put("prt", updateInfo.priority);
				json.put("ts", updateInfo.timestamp);
				json.put("install", updateInfo.install);
				// Markets are joined with no trailing comma: for ["a","b","c"] the loop appends
				// "a,b," and the last element adds "c". parseUpdateInfo splits on the same comma,
				// so a market name must not contain one.
				int size = updateInfo.marketsList.size();
				if (size > 0) {
					StringBuilder marketsBuilder = new StringBuilder(128);
					size--;
					for (int i = 0; i < size; i++) {
						marketsBuilder.append(updateInfo.marketsList.get(i));
						marketsBuilder.append(",");
					}
					marketsBuilder.append(updateInfo.marketsList.get(size));
					json.put("markets", marketsBuilder.toString());
				}
				
				json.put("extras", new JSONObject(updateInfo.extras));
			} else {
				json.put("ava", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return json.toString();
	}
	
	/**
	 * A null or empty string never matches. Otherwise the whole string must match
	 * RegexPatterns.pattern, because matches() is used rather than find().
	 */
	public static boolean matchesPattern(String uri) {
		boolean match = false;
		if (uri != null && uri.length() != 0) {
			Matcher matcher = RegexPatterns.pattern.matcher(uri);
			match = matcher.matches();
		}
		return match;
	}


	
	/**
	 * The first call queries DXBPackageUtils. Nothing in this file resets the cache, so the value
	 * stays the same for the rest of the process.
	 */
	public static int getVersionCode(Context context) {
		if (sVersionCodeCache == null) {
			sVersionCodeCache = DXBPackageUtils.getVersionCode(context);
		}
		return sVersionCodeCache;
	} 
	
	/**
	 * Same caching scheme as getVersionCode, keyed on nothing but this app's own package name.
	 */
	public static String getSignature(Context context) {
		if (sSignatureCache == null) {
			sSignatureCache = DXBPackageUtils.getSignature(context, context.getPackageName());
		}
		return sSignatureCache;
	}
	
	/**
	 * compute file md5
	 */
	public static String computeFileMd5(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		return DigestUtils.md5File(filePath);
	}

	/**
	 * Parse {@link UpdateInfo} from JSON string.
	 */
	public static UpdateInfo parseUpdateInfo(String info) {
		// Empty input or malformed JSON gives null. A valid object whose "ava" is false or missing
		// gives an UpdateInfo whose other fields keep their defaults.
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		UpdateInfo updateInfo = new UpdateInfo();
		JSONObject json = null;
		try {
			json = new JSONObject(info);
			boolean available = json.optBoolean("ava", false);
			if (available) {
				updateInfo.available = true;
				int versionCode = json.optInt("vc", -1);
				String versionName = json.optString("vn");
				String downloadURL = json.optString("url");
				// Version code, name and URL are required. If any is missing, the object is marked
				// unavailable and the remaining fields are not read.
				if (versionCode > 0 && !TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(downloadURL)) {
					updateInfo.versionCode = versionCode;
					updateInfo.versionName = versionName;
					updateInfo.downloadURL = downloadURL;
					updateInfo.description = json.optString("dspt", "");
					updateInfo.checksum = json.optString("md5", "");
					updateInfo.packageName = json.optString("pkg");
					updateInfo.install = json.optInt("install", 0);
					int priority = json.optInt("prt", 0);
					updateInfo.priority = priority;
					// Priority is capped at 3, so 5 becomes 3; values below 0 are left as they
					// are.
					if (priority > 3) {
						if (DXBConfig.SHOULD_LOG) {
							Logger.log("Illegal priority:" + priority);
						}
						priority = 3;
					}
					updateInfo.priority = priority;
					long updateTime = json.optLong("ts", 0);
					// Negative timestamps are clamped to 0.
					if (updateTime < 0) {
						updateTime = 0;
					}
					updateInfo.timestamp = updateTime;
					String markets = json.optString("markets");
					if (!TextUtils.isEmpty(markets)) {
						for (String s : markets.split(",")) {
							updateInfo.marketsList.add(s);
						}
					}
					JSONObject extrasJson = json.optJSONObject("extras");
					if (extrasJson != null) {
						Iterator<String> keys = extrasJson.keys();
						while(keys.hasNext()) {
							final String key = keys.next();
							// Each extras entry is stored with its value read as a string.
							final String value = extrasJson.getString(key);
							updateInfo.extras.put(key, value);
						}
					} else {
						// Without an extras object, extras is replaced by a new map with two
						// entries built from the top-level "size" and "nocheck_delay" fields. When
						// these fields are absent, the entries use 0 and the given default delay.
						long fileSize = json.optLong("size", 0);
						long noCheckDelay = json.optLong("nocheck_delay", 172800000L);
						updateInfo.extras = new HashMap<String, String>();
						updateInfo.extras.put("update-file-size", String.valueOf(fileSize));
						updateInfo.extras.put("udpate-no-check-delay", String.valueOf(noCheckDelay));
					}
				} else {
					updateInfo.available = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return updateInfo;
	}

	/**
	 * True only for a thread that has started and not finished; NEW and TERMINATED both count as
	 * not alive.
	 */
	public static boolean isThreadAlive(Thread thread) {
		if (thread == null) {
			return false;
		}
		return !Thread.State.TERMINATED.equals(thread.getState()) && !Thread.State.NEW.equals(thread.getState());
	}
	
	/**
	 * Caches PackageInfo.lastUpdateTime on the first call. Any failure caches -1, so the lookup is
	 * not retried.
	 */
	public static long getLastUpdateTime(Context c) {
		if (sLastUpdateTimeCache == null) {
			PackageManager pm = c.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
				sLastUpdateTimeCache = pi.lastUpdateTime;
			} catch (Throwable e) {
				sLastUpdateTimeCache = -1L;
			}
		}
		return sLastUpdateTimeCache;
	}
}
