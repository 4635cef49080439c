/*
 * Unpacks native libraries from a plugin archive into the app-private solib directory and makes
 * that directory loadable. extractPluginLibs copies each matching .so entry whose ZIP timestamp
 * differs from the one stored in the gtma.so.plugin.libs preferences. loadSoLibs then loads the
 * names a BaseMac lists. initNativeDirectory uses reflection on the app class loader to put the
 * same directory on its native search path. It picks between an mLibPaths array and a DexPathList
 * depending on whether BaseDexClassLoader exists.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import valsazo.android.gtma.lib.util.GTLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SoLibManager {

	private static SoLibManager instance = new SoLibManager();

	private SoLibManager() {
	}

	public static SoLibManager getSoLoader() {
		return instance;
	}

	/**
	 * Extraction runs first so the files exist before loading; each library is then loaded by
	 * absolute path, through the mac's own loadSo when it reports a JNI jar, otherwise through
	 * System.load.
	 */
	public void loadSoLibs(Context context, String bucName, BaseMac mac) {
		extractPluginLibs(context, bucName);
		String nativeLibDir = getNativeLibDir(context);
		nativeLibDir += "/";
		String soLibName = mac.getSoLibName();
		// Names are split on commas without trimming: "liba.so,libb.so" loads solib/liba.so and
		// then solib/libb.so.
		String[] libNameArr = soLibName.split(",");
		int len = libNameArr.length;
		for (int i = 0; i < len; i++) {
			if (mac.isJniJarIncluded()) {
				mac.loadSo(nativeLibDir + libNameArr[i]);
			} else {
				System.load(nativeLibDir + libNameArr[i]);
			}
		}
	}

	/**
	 * 将插件so目录加入类加载器的本地库搜索路径
	 */
	public void initNativeDirectory(Context context) {
		String nativeLibDir = getNativeLibDir(context);
		// Without BaseDexClassLoader the loader's mLibPaths array is edited. Otherwise the File[]
		// nativeLibraryDirectories route is tried first, and on any exception the list-based route
		// runs, which also rebuilds the native path elements. Exceptions from these routes are
		// logged or printed here rather than passed to the caller.
		if (!isDexClassLoaderAvailable()) {
			try {
				setLibPaths(context, nativeLibDir);
			} catch (Exception e) {
				GTLog.write("gtma.so.plugin.libs", "Set plugin so lib dir exception:"+e.getMessage());
			}
		} else {
			try {
				addNativeDirToDexPath(context, nativeLibDir);
			} catch (Exception e1) {
				try {
					addNativeDirToElements(context, nativeLibDir);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public String getNativeLibDir(Context context) {
		// getDir creates the solib directory under the app's private data when it is missing;
		// every extraction and load path is built from it.
		return context.getDir("solib", Context.MODE_PRIVATE).getAbsolutePath();
	}

	private void extractPluginLibs(Context context, final String bucName) {
		String abi = getCpuAbi();
		if (abi == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(
				"gtma.so.plugin.libs", Context.MODE_PRIVATE);
		// The fifth dot-separated part of bucName, upper-cased, names the archive: "a.b.c.d.mod"
		// opens files/GTMA/bin/MOD.mfc. A name with fewer than five parts throws
		// ArrayIndexOutOfBoundsException.
		String bizModuleName = bucName.split("\\.")[4].toUpperCase();
		String fileName = context.getFilesDir() + "/GTMA/bin/" + bizModuleName+".mfc";
		ZipFile z = null;
		try {
			z = new ZipFile(fileName);
			Enumeration<? extends ZipEntry> entries = z.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				String entryName = entry.getName();
				// contains is a substring test, so with abi "armeabi" both lib/armeabi/x.so and
				// lib/armeabi-v7a/x.so match, and both are written under the file name x.so.
				if (entryName.endsWith(".so") && entryName.contains(abi)) {
					long time = entry.getTime();
					String soLibName = entry.getName().substring(
							entryName.lastIndexOf("/") + 1);
					long preLastModifyTime = preferences
							.getLong(soLibName, 0);
					// The stored time defaults to 0, so a library with no recorded time is copied;
					// an unchanged entry time skips the copy.
					if (time != preLastModifyTime) {
						extractEntry(context, z, entry, soLibName, time);
					}
				}
			}
			z.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (z != null) {
				try {
					z.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void extractEntry(Context context, ZipFile z, ZipEntry entry,
			String soLibName, long time) {
		try {
			extractSoFile(context,z, entry, soLibName);
			File file = new File(getNativeLibDir(context), soLibName);
			Log.e("gtma.so", "path:"+file.getAbsolutePath()+" isExist:"+file.exists()+" length:"+file.length());
			// The timestamp is recorded only after extractSoFile returns normally; an IOException
			// skips it, so the next call tries that entry again.
			context.getSharedPreferences(
					"gtma.so.plugin.libs", Context.MODE_PRIVATE).edit()
					.putLong(soLibName, time).apply();
		} catch (IOException e) {
		}
	}

	private void copyStream(InputStream zipIs, OutputStream fis)
			throws IOException {
		if (zipIs == null || fis == null)
			return;
		BufferedInputStream bfis = new BufferedInputStream(zipIs);
		BufferedOutputStream bfos = new BufferedOutputStream(fis);
		// The buffer is sized by available(), falling back to 1024 when that reports 0 or less; a
		// stream reporting 4096 bytes gets a 4096-byte buffer.
		int available = getBufferSize(bfis);
		byte data[] = new byte[available];
		int len = 0;
		while ((len = bfis.read(data, 0, available)) != -1) {
			bfos.write(data, 0, len);
		}
		bfos.flush();
		bfos.close();
		bfis.close();
	}

	private int getBufferSize(InputStream istream) throws IOException {
		if (istream == null)
			return 0;

		int available = istream.available();

		if (available <= 0)
			available = 1024;

		return available;
	}

	private void extractSoFile(Context context, ZipFile z, ZipEntry entry,
			String soName) throws IOException {
		InputStream jarIs = z.getInputStream(entry);
		OutputStream fis = null;
		try {
			fis = new FileOutputStream(new File(
					getNativeLibDir(context), soName));
			copyStream(jarIs, fis);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} finally {
				if (jarIs != null)
					jarIs.close();
			}
		}
	}

	private boolean isDexClassLoaderAvailable() {
		try {
			Class.forName("dalvik.system.BaseDexClassLoader");
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

	private void setLibPaths(Context context, String oacbSoDir)
			throws NoSuchFieldException, IllegalAccessException {
		PathClassLoader loader = (PathClassLoader) context.getClassLoader();
		Field filed = loader.getClass().getDeclaredField("mLibPaths");
		filed.setAccessible(true);
		String[] currentLibPaths = (String[]) filed.get(loader);
		Object array = Array.newInstance(String.class,
				currentLibPaths.length + 1);
		// The plugin directory is prepended so it is searched first: ["/a","/b"] becomes
		// [solibDir,"/a","/b"].
		Array.set(array, 0, oacbSoDir);
		for (int i = 1; i < currentLibPaths.length + 1; i++) {
			Array.set(array, i, currentLibPaths[i - 1]);
		}
		filed.set(loader, array);
	}

	private void addNativeDirToDexPath(Context context, String oacbSoDir)
			throws Exception {
		Object pathList = getPathList((PathClassLoader) context.getClassLoader());
		Field filed = pathList.getClass().getDeclaredField(
				"nativeLibraryDirectories");
		filed.setAccessible(true);
		// Casting to File[] throws ClassCastException where the field holds a List, which sends
		// initNativeDirectory to addNativeDirToElements.
		File[] currentLibPaths = (File[]) filed.get(pathList);
		Object value = Array.newInstance(File.class, currentLibPaths.length + 1);
		Array.set(value, 0, new File(oacbSoDir));
		for (int i = 1; i < currentLibPaths.length + 1; i++) {
			Array.set(value, i, currentLibPaths[i - 1]);
		}
		filed.set(pathList, value);
	}

	private void addNativeDirToElements(Context context, String oacbSoDir)
			throws IllegalAccessException, NoSuchFieldException,
			ClassNotFoundException, NoSuchMethodException,
			InvocationTargetException {
		Object pathList = getPathList((PathClassLoader) context.getClassLoader());
		Field field = pathList.getClass().getDeclaredField(
				"systemNativeLibraryDirectories");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<File> systemNativeLibraryDirectories = (List<File>) field.get(pathList);// 这个是/system/lib目录
		// Both directory lists are extended in place by appending, so in them the plugin directory
		// comes after the existing entries.
		systemNativeLibraryDirectories.add(new File(oacbSoDir));
		field.set(pathList, systemNativeLibraryDirectories);
		Field field2 = pathList.getClass().getDeclaredField(
				"nativeLibraryDirectories");
		field2.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<File> nativeLibraryDirectories = (ArrayList<File>) field2
				.get(pathList);
		nativeLibraryDirectories.add(new File(oacbSoDir));
		field2.set(pathList, nativeLibraryDirectories);
		Class clazz = Class.forName("dalvik.system.DexPathList$Element");
		Constructor constructor = clazz.getConstructor(File.class, boolean.class,
				File.class, DexFile.class);
		Field field3 = pathList.getClass().getDeclaredField(
				"nativeLibraryPathElements");
		field3.setAccessible(true);
		Object[] nativeLibraryPathElements = (Object[]) field3.get(pathList);
		Object value = Array.newInstance(clazz,
				nativeLibraryPathElements.length + 1);
		if (constructor != null) {
			try {
				Object ele = constructor.newInstance(new File(oacbSoDir),
						true, null, null);
				// The new element, built from the directory alone, goes at index 0 of a copy one
				// longer than nativeLibraryPathElements, followed by the old elements in order.
				Array.set(value, 0, ele);
				for (int i = 1; i < nativeLibraryPathElements.length + 1; i++) {
					Array.set(value, i, nativeLibraryPathElements[i - 1]);
				}
				field3.set(pathList, value);
			} catch (IllegalArgumentException e) {
				// If the constructor rejects the arguments, the static makePathElements rebuilds
				// the whole element array from the already extended nativeLibraryDirectories list.
				Method method = pathList.getClass().getDeclaredMethod(
						"makePathElements", List.class);
				method.setAccessible(true);
				Object object = method.invoke(null, nativeLibraryDirectories);
				Field field5 = pathList.getClass().getDeclaredField(
						"nativeLibraryPathElements");
				field5.setAccessible(true);
				field5.set(pathList, object);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private Object getPathList(Object baseDexClassLoader)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException {
		// Reads the private pathList field declared on BaseDexClassLoader, so the loader passed in
		// must extend that class.
		return getFieldValue(baseDexClassLoader,
				Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
	}

	private Object getFieldValue(Object target, Class targetClass,
			String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Field field = targetClass.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object result = field.get(target);
		return result;
	}

	@SuppressLint("DefaultLocale")
	private String getCpuAbi() {
		// Returns the fixed ABI "armeabi"; extraction filters entries on it and stops early only
		// when it is null.
		String abi = "armeabi";
		return abi;
	}

	public static final String[] APP_SUPPORTED_CPU_TYPE = { "arm64-v8a",
			"x86_64", "armeabi-v7a", "armeabi", "x86" };
}
