package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.jalvetix.carfinder.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void startUpLocatesTheCityAndLoadsTheLists() throws Exception {
		giveFix(39.92, 116.44);
		final MainActivity main = start(MainActivity.class);
		giveFix(39.92, 116.44);
		waitFor(() -> app().getRentCity() != null);
		assertEquals("北京", app().getRentCity().getName());
		assertEquals("北京", text(main, R.id.rent_city_text));
		assertNotNull(app().getLoginUser().getId());
	}
}
