/*
 * Background task that deletes cached tile files under the tile disk cache root and reports start
 * and finish to a handler as messages 1 and 2. It walks the named top-level cache directories,
 * then their layer directories, then the tile files, deleting files before their emptied
 * directories. Cancellation is checked before each layer and after each file.
 */
package org.draviren.preferences;

import app.tiles.TileDiskCache;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

	Handler handler;

	public ClearCacheTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work starts.
		handler.sendEmptyMessage(1);
	}

	protected void notifyFinished(Void v) {
		try {
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			Log.d("Reset", "Exception caught. Attempting to use busyHandler " + e.getMessage());
		}
	}

	// Runs in background thread
	protected Void doInBackground(Void... params) {
		return deleteCachedFiles(params);
	}

	// Runs in GUI thread
	protected void onPostExecute(Void result) {
		// AsyncTask skips onPostExecute after cancellation, so message 2 is never sent for a
		// cancelled run.
		notifyFinished(result);
	}

	protected Void deleteCachedFiles(Void... params) {
		File cacheRoot = new File(TileDiskCache.getCacheRoot());
		if (cacheRoot.exists() && cacheRoot.isDirectory()) {
			// Top-level directories with any other name are left untouched.
			String[] cacheDirNames = {"mergedGeology", "histGeology", "OSBedrockSuperficial", "OSBedrock", "OSSuperficial", "boreholes", "linearFeatures"};
			File[] cacheSubDirs = cacheRoot.listFiles();
			for (File cacheSubDir : cacheSubDirs) {
				String name = cacheSubDir.getName();
				if (Arrays.asList(cacheDirNames).contains(name)) {
					File[] cacheSubDirLayers = cacheSubDir.listFiles();
					for (File cacheSubDirLayer : cacheSubDirLayers) {
						if (isCancelled()) {
							return null;
						}
						// Layers that are not directories or not writable are skipped and stay in
						// place.
						if (cacheSubDirLayer.isDirectory() && cacheSubDirLayer.canWrite()) {
							File[] tileFiles = cacheSubDirLayer.listFiles();
							for (File tileFile : tileFiles) {
								tileFile.delete();
								if (isCancelled()) {
									return null;
								}
							}
							// File.delete removes a directory only when it is empty, so a layer
							// that still holds a file remains, and so does its parent.
							cacheSubDirLayer.delete();
						}
					}
					cacheSubDir.delete();
				}
			}
		}
		return null;
	}

}
