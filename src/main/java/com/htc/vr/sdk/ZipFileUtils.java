/*
 * Holds a set of named byte arrays that come either from a zip stream or from three bundled asset
 * files. The public constructor walks every non-directory entry of the stream, copies each into
 * memory under its entry path, and keeps the text of an entry named Readme.txt in readme.
 * loacDefault instead fills one cached shared instance from app assets through read, storing them
 * under an Overlay prefix. Both paths fill the same fileMap and readme fields that callers read
 * afterward.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtils {
	private static final String TAG = "ZipFileUtils";
	private static final String DEFAULT_RM_NAME = "vr_controller_tank_0_8";
	/**
	 * Maps a path to that file's full contents; keys are zip entry names or Overlay/<name>.<ext>
	 * for the default set.
	 */
	HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>(); 
	String readme = "None";
	
	
	/**
	 * Built on the first loacDefault call and returned by every later call, so assets are read at
	 * most once per process.
	 */
	static ZipFileUtils defaultZip = null;
	
	/**
	 * Leaves fileMap empty and readme as "None" so loacDefault can fill them in by hand.
	 */
	private ZipFileUtils () {
	}

	public ZipFileUtils(InputStream inputStream) {
		// Replaces the initial empty map; with a null stream parser returns null, so fileMap ends
		// up null rather than empty.
		fileMap = parser(inputStream);
	}
	/* load local Default render model for testing/demu 
	 *  */
	static ZipFileUtils loacDefault(Context context) {
		
		if (defaultZip != null) {
			return defaultZip;
		}
		
		defaultZip = new ZipFileUtils();
		byte[] buf;
		// Each asset is read from rendermodels/<name>/<name>.<ext> but stored under
		// Overlay/<name>.<ext>; a missing asset makes read return null and that key is simply
		// absent.
		buf = read(context, "rendermodels"+ '/' + DEFAULT_RM_NAME + '/' + DEFAULT_RM_NAME + ".mtl");
		if (buf != null) {
			defaultZip.fileMap.put("Overlay" + '/' + DEFAULT_RM_NAME + ".mtl", buf);
		}
		buf = read(context, "rendermodels"+ '/' + DEFAULT_RM_NAME + '/'+ DEFAULT_RM_NAME + ".obj");
		if (buf != null) {
			defaultZip.fileMap.put("Overlay" + '/'  + DEFAULT_RM_NAME + ".obj", buf);
		}
		buf = read(context, "rendermodels"+ '/' + DEFAULT_RM_NAME + '/'+ DEFAULT_RM_NAME + ".png");
		if (buf != null) {
			defaultZip.fileMap.put("Overlay" + '/'  + DEFAULT_RM_NAME + ".png", buf);
		}
		
		defaultZip.readme = "I am client testing render model file for Default";
		return defaultZip;
		
	}
	
	

	private HashMap<String, byte[]> parser(InputStream inputStream) {
		if (null == inputStream)
			return null;

		HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();
		try {

			ZipInputStream zi = new ZipInputStream(inputStream);

			ZipEntry zentry;
			byte[] buf = new byte[1024];
			int cpListSum = 0;
			int fsListSum = 0;
			int rsSum = 0;
	
			// Directory entries carry no data and are skipped; each file entry is drained with a
			// 1024-byte buffer until read returns -1 at the end of that entry.
			while ((zentry = zi.getNextEntry()) != null) {
				if (zentry.isDirectory()) {

				} else {
					String fileName = zentry.getName();

					// ZipEntry reports -1 for sizes its header doesn't record, so the FS and CPS
					// totals are for logging only and can differ from RS, which counts the bytes
					// actually read.
					long size = zentry.getSize();
					long compressedSize = zentry.getCompressedSize();

					ByteArrayOutputStream bous = new ByteArrayOutputStream();
					int bufRead = 0;
					while (true) {
						bufRead = zi.read(buf, 0, buf.length);
						if (bufRead == -1)
							break;

						bous.write(buf, 0, bufRead);

					}
					byte[] fileBuf = bous.toByteArray();
					if (fileBuf != null) {
						// The name match is exact and case-sensitive, and the readme bytes are
						// still stored in fileMap like any other entry.
						if (fileName.equals("Readme.txt")) {
							readme = new String(fileBuf);
						}
						fileMap.put(fileName, fileBuf);
						cpListSum += compressedSize;
						fsListSum += size;
						rsSum += fileBuf.length;
						Log.d(TAG, "file [" + fileName + "] => FS:" + (int) size + " CPS:" + (int) compressedSize + " RS:"
								+ fileBuf.length);

					} else {
						Log.d(TAG, "Load compFile [" + fileName + "] failure");
					}
					zi.closeEntry();
				}
			}

			Log.i(TAG, "Compress Data Info : " + "FS = " + fsListSum + " CPS = " + cpListSum + " RS = " + rsSum);

		} catch (IOException e) {
			// Keep the entries read so far
		}

		return fileMap;

	}

	

	/**
	 * Sizes the buffer from available() and fills it with one read call; on IOException the stack
	 * trace is printed and null is returned.
	 */
	static byte[] read(Context context, String fileName) {
		byte[] buffer = null;
		Log.i(TAG, "open " + fileName);
		try (InputStream is = context.getAssets().open(fileName)) {
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			buffer = new byte[size];
			is.read(buffer);

		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

	
}
