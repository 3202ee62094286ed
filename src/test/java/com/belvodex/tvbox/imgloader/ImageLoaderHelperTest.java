/*
 * Checks that displaying an image through ImageLoaderHelper downloads it into the image loader's
 * disk cache and reports its local path back through GameLibrary with the key given to display.
 * GameLibrary.lastCall holds the last call made, so the test reads it directly.
 */
package com.belvodex.tvbox.imgloader;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.AppActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ImageLoaderHelperTest {

	@Test
	public void handsTheCachedImagePathToTheHome() throws Exception {
		// Cleared first so a value left by an earlier test cannot satisfy the wait.
		GameLibrary.lastCall = null;
		StubServer.start();
		// The activity is started first so the image loader is set up before display is called.
		Robolectric.buildActivity(AppActivity.class).setup();
		String url = "http://img.streambox.example/poster/2001.jpg";
		ImageLoaderHelper.display(7, url, 1);
		waitFor(() -> String.valueOf(GameLibrary.lastCall).startsWith("loaderFinish"));
		File cached = ImageLoader.getInstance().getDiskCache().get(url);
		assertTrue(cached.exists());
		// The reported call is its name, the key 7 and the absolute cache path, separated by
		// spaces.
		assertEquals("loaderFinish 7 " + cached.getAbsolutePath(), GameLibrary.lastCall);
	}
}
