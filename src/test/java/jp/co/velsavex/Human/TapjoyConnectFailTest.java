package jp.co.velsavex.Human;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * In a process of its own: without a network Tapjoy does not connect and no video is offered.
 */
public class TapjoyConnectFailTest extends AppTest {
	@Test
	public void noNetworkOffersNoVideo() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		launch("{}");
		await(logged("TapJoy", "onConnectFail"));
		assertFalse(TapJoyActivity.getMovieEnabled());
		TapJoyActivity.showFullScreenAd();
		assertNull(shownTitle());
	}
}
