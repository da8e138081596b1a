/*
 * Tests AdcJSONRequest.parse against a local AdServerStub. Each test gets a fresh server and a
 * request built over the shared config. It then queues ad-list JSON and checks which article ids
 * come back, or that parse throws.
 */
package net.talterel.sdk.xml;

import static net.talterel.sdk.AdJson.page;
import static net.talterel.sdk.AdJson.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdcJSONRequestTest {

	private AdServerStub server;
	/**
	 * setUp hands this config to the controller, and loadCapCarriesAcrossCalls expects settings
	 * made after that to reach the request.
	 */
	private AdcConfig config = new AdcConfig();
	private AdcJSONRequest request;
	private int calls;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStub();
		AdcUtils.setContext(RuntimeEnvironment.getApplication());
		request = new AdcJSONRequest(new AdcController(AdcController.OptionalPropertiesType.DEFAULT, config));
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Serves json once at a new path and returns the article ids that parse hands back. */
	private List<String> parse(String json) throws Exception {
		// A fresh path per call matters: the stub serves a path's queued replies in order, so
		// reusing one would serve the earlier JSON first.
		String path = "/list" + (++calls);
		server.addJson(path, json);
		List<String> ids = new ArrayList<>();
		for (AdcAdData data : request.parse(server.url(path))) ids.add(data.getArticleId());
		return ids;
	}

	private static String ad(String id) {
		return net.talterel.sdk.AdJson.ad(id, "http://127.0.0.1:9/" + id + ".png", "");
	}

	@Test
	public void returnedArticleIsDroppedUnlessTag() throws Exception {
		String json = page(ad("a"), tag("t", 2, ""));
		// Same page twice: plain ad a comes back only the first time, tag entry t both times.
		assertEquals(Arrays.asList("a", "t"), parse(json));
		assertEquals(Arrays.asList("t"), parse(json));
	}

	@Test
	public void loadCapCarriesAcrossCalls() throws Exception {
		config.setAppListCount(3);
		// A cap of 3 gives 2, then 1 (total 3), then 2 again: the count spans calls on the same
		// request and starts over once reached.
		assertEquals(Arrays.asList("a1", "a2"), parse(page(ad("a1"), ad("a2"))));
		assertEquals(Arrays.asList("b1"), parse(page(ad("b1"), ad("b2"))));
		assertEquals(Arrays.asList("c1", "c2"), parse(page(ad("c1"), ad("c2"))));
	}

	@Test
	public void missingConfigOrAdsOrHttpErrorFails() {
		assertThrows(AdcXMLRequestErrorExcepsion.class, () -> parse("{\"ads\":[]}"));
		assertThrows(AdcXMLRequestErrorExcepsion.class, () -> parse("{\"config\":{\"ad_reload\":1,\"rate\":100}}"));
		server.add("/down", 503, "text/plain", "busy".getBytes());
		// Called directly, because the helper would queue a 200 JSON reply for the path.
		assertThrows(AdcXMLRequestErrorExcepsion.class, () -> request.parse(server.url("/down")));
	}
}
